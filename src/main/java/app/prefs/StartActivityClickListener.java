/*
 * Starts the stored intent when a preference is tapped and reports the click as handled.
 */
package app.prefs;

import android.content.Intent;

import androidx.preference.Preference;

public final class StartActivityClickListener implements Preference.OnPreferenceClickListener {
    public final BasePrefsFragment fragment;
    public final Intent intent;
    public final int requestCode;

    public StartActivityClickListener(BasePrefsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
        // A negative request code means no result is delivered back to the fragment.
        this.requestCode = -1;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A null intent does nothing, but the click is still consumed.
        if (intent != null) fragment.startActivityForResult(intent, requestCode);
        return true;
    }
}
