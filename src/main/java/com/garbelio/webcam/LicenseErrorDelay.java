/*
 * Waits four seconds on the thread that runs it, then moves to the owner activity's UI thread to
 * show a toast of the localized license error text plus the given message and set the owner's
 * rolling state to 1.
 */
package com.garbelio.webcam;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CheatUtils;

public final class LicenseErrorDelay implements Runnable {
    public final String licenseMessage;
    public final ActivityCallback rollingOwner;

    @Override
    public final void run() {
        try {
            // This blocks the calling thread, so it must not run on the UI thread; an interrupt
            // only prints the trace and ends the wait early.
            Thread.sleep(4000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Toasts and the rolling state change are done on the UI thread because this runnable
        // itself runs elsewhere.
        this.rollingOwner.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                CheatUtils.showToast(String.valueOf(LicenseErrorDelay.this.rollingOwner.activity.getString(R.string.license_error)) + " " + LicenseErrorDelay.this.licenseMessage);
                LicenseErrorDelay.this.rollingOwner.rolling.setState(1);
            }
        });
    }

    public LicenseErrorDelay(ActivityCallback owner, String licenseMessage) {
        this.rollingOwner = owner;
        this.licenseMessage = licenseMessage;
    }
}
