/*
 * Shows a warning dialog when the stream-at-boot switch is turned on. Turning it off does nothing.
 */
package app.prefs.handlers;

import android.app.AlertDialog;
import android.content.Context;

import com.garbelio.webcam.pro.R;
import app.prefs.BasePrefsFragment.CheckedCallback;
import app.prefs.BasePrefsFragment.EmptyMarker;

public final class StreamBootWarningListener implements CheckedCallback {
    public final Context context;

    @Override
    public final void onChecked(EmptyMarker prefs, boolean isChecked) {
        // Only the checked state shows the dialog, and the setting itself is not changed here.
        if (isChecked) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.warn)
                    .setMessage(R.string.stream_boot_warn)
                    .setPositiveButton(R.string.ok_i_get_it, null)
                    .create()
                    .show();
        }
    }

    public StreamBootWarningListener(Context context) {
        this.context = context;
    }
}
