/*
 * Preference click handler that asks the user to confirm destroying the identity; only the yes
 * button clears the stored keys through ClearKeysClickListener.
 */
package app.dropbox;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;

import com.garbelio.webcam.pro.R;

public final class DestroyIdClickListener implements Preference.OnPreferenceClickListener {

    public final Context context;

    public DestroyIdClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.destroy_id_confirm)
                .setPositiveButton(R.string.yes, new ClearKeysClickListener())
                .setNegativeButton(R.string.no, null)
                .show();
        // Returning false leaves the click unmarked as handled, so the preference's default click
        // handling still runs.
        return false;
    }
}
