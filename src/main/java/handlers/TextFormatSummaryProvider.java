package handlers;

import androidx.preference.Preference;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.PrefKey;

/**
 * Stores the overlay text format the user typed.
 */
public final class TextFormatSummaryProvider implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Prefs.setString(PrefKey.TextFormat, (String) newValue);
        return true;
    }
}
