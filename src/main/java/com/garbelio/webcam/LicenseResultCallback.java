/*
 * Turns license outcomes into delayed actions on the activity callback. Result 1, or any result
 * while Prefs reports the app as paid, does nothing. Result 3 starts a LicenseErrorDelay thread
 * with "Forbidden", result 2 starts a RetryBackoffTask thread, and other values do nothing. Every
 * error is logged and starts a LicenseErrorDelay thread carrying the error's text.
 */
package com.garbelio.webcam;

import android.util.Log;

import com.garbelio.webcam.utils.Prefs;

import license.LicenseCallback;

public final class LicenseResultCallback implements LicenseCallback {

    public final Rolling.CallbackInterface callback;

    public LicenseResultCallback(Rolling.CallbackInterface callback) {
        this.callback = callback;
    }

    @Override
    public void onLicenseResult(int result) {
        if (result == 1) {
            return;
        }

        boolean paid_1 = Prefs.isPaid(App.context);
        if (paid_1) {
            return;
        }

        if (result == 3) {
            ActivityCallback callback_1 = (ActivityCallback) this.callback;
            new Thread(new LicenseErrorDelay(callback_1, "Forbidden")).start();
        }

        if (result == 2) {
            ActivityCallback callback_1 = (ActivityCallback) this.callback;
            new Thread(new RetryBackoffTask(callback_1)).start();
        }
    }

    @Override
    public void onLicenseError(int error) {
        StringBuilder sb = new StringBuilder();
        sb.append(androidx.recyclerview.widget.b_2.l(error));

        Log.e("IPW", sb.toString());

        Rolling.CallbackInterface callback_1 = this.callback;
        String string = androidx.recyclerview.widget.b_2.l(error);

        // The callback must be an ActivityCallback, or this cast throws.
        ActivityCallback activityCallback = (ActivityCallback) callback_1;

        new Thread(new LicenseErrorDelay(activityCallback, string)).start();
    }

}
