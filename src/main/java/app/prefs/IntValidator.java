/*
 * Accepts edited text only if it parses as an int and passes the int to the callback; otherwise it
 * returns false, which keeps the old text.
 */
package app.prefs;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class IntValidator implements Preference.OnPreferenceChangeListener {
    public final ValueChangeCallback listener;

    public IntValidator(ValueChangeCallback callback) {
        this.listener = callback;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            // Numbers out of int range, such as 3000000000, and decimals, such as 1.5, throw and
            // are rejected, as is any exception raised by the callback.
            int changeValueTo = Integer.valueOf((String) newValue).intValue();
            listener.onValueChanged((EditTextPreference) preference, changeValueTo, -1, "", false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
