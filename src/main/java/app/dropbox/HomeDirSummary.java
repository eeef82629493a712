/*
 * Formats a directory setting for display, showing the localized home directory label in place of
 * an empty value.
 */
package app.dropbox;

import android.content.Context;

import app.prefs2.ConfigPreferenceFragment;

import com.garbelio.webcam.pro.R;

public final class HomeDirSummary implements ConfigPreferenceFragment.ValueFormatter {
    public final Context context;

    public HomeDirSummary(Context context) {
        this.context = context;
    }

    @Override
    public final String format(Object value) {
        // An empty string means the home directory.
        if ("".equals(value)) {
            return context.getString(R.string.home_directory);
        }
        return value.toString();
    }
}
