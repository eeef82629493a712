/*
 * Runs a given Runnable when a framework android.preference.Preference is tapped and reports the
 * click as handled.
 */
package app.prefs;

import android.preference.Preference;

public final class RunnablePreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final Runnable runnable;

    public RunnablePreferenceClickListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        runnable.run();
        return true;
    }
}
