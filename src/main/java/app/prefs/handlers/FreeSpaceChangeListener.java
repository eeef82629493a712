/*
 * Enforces a minimum free-space setting, stores it under IntPref.VideoFreeSpace outside the
 * initial load, and shows it in the summary through the keep free space description template.
 */
package app.prefs.handlers;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.configpages.RecorderConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;
import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class FreeSpaceChangeListener implements ValueChangeCallback {
    public final RecorderConfiguration configuration;

    @Override
    public final void onValueChanged(Preference preference, Object value, int integ, String displayValue, boolean isInitialLoad) {
        preference = (EditTextPreference) preference;

        // Floor of 50 + 470 = 520: an entry of 100 becomes 520, while 2000 stays 2000.
        Integer desiredValue = Math.max((Integer) value, 50 + 470);

        // On the initial load only the summary is shown, so the stored value is not rewritten.
        if (!isInitialLoad) {
            Prefs.setInt(IntPref.VideoFreeSpace, desiredValue);
        }

        // The summary shows the adjusted value, not the raw entry.
        String desc = configuration.getString(R.string.keep_free_space_desc).replace("$VAL", desiredValue.toString());
        preference.setSummary(desc);
    }

    public FreeSpaceChangeListener(RecorderConfiguration configuration) {
        this.configuration = configuration;
    }
}
