/*
 * Opens the system folder picker from a preference click on Android 5.0 (API 21) and later, and on
 * older versions shows a toast instead.
 */
package app.prefs.handlers;

import android.content.Intent;
import android.os.Build;

import androidx.preference.Preference;

import com.garbelio.webcam.configpages.RecorderConfiguration;
import com.garbelio.webcam.utils.CheatUtils;

public final class DirectoryPickerClick implements Preference.OnPreferenceClickListener {
    public final RecorderConfiguration configuration;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // OPEN_DOCUMENT_TREE needs API 21; below that the else branch only shows the toast.
        if (Build.VERSION.SDK_INT >= 21) {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The picked folder comes back to the configuration's onActivityResult with request
            // code 42, so the two must use the same code.
            this.configuration.startActivityForResult(Intent.createChooser(intent , null), 42);
        } else {
            CheatUtils.showToast("Android 4.4 doesn't support directory selection");
        }
        // Returning false lets the preference carry on with its normal click handling.
        return false;
    }

    public DirectoryPickerClick(RecorderConfiguration configuration) {
        this.configuration = configuration;
    }
}
