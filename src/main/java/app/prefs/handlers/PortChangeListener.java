/*
 * Parses the entered port, stores it under IntPref.Port, and shows the stored value as the
 * summary. The change is accepted only when all of this succeeds.
 */
package app.prefs.handlers;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;

public final class PortChangeListener implements Preference.OnPreferenceChangeListener {
    public final EditTextPreference portPreference;

    public PortChangeListener(EditTextPreference portPreference) {
        this.portPreference = portPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            IntPref key = IntPref.Port;
            // Integer.valueOf throws on text that is not a number, such as an empty entry or
            // "80a". That jumps to the catch block.
            Prefs.setInt(key, Integer.valueOf((String)newValue));

            // The summary is read back from Prefs rather than taken from the raw text.
            portPreference.setSummary(
                    String.valueOf(Prefs.getInt(key)));
            return true;
        } catch (Exception e) {
            // Returning false rejects the change, so the preference keeps its old value.
            return false;
        }
    }
}
