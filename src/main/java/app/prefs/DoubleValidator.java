/*
 * Accepts edited text only if it parses as a double, then passes the number to the callback;
 * returning false keeps the old text.
 */
package app.prefs;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class DoubleValidator implements Preference.OnPreferenceChangeListener {
    public final ValueChangeCallback listener;

    public DoubleValidator(ValueChangeCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            // Double.valueOf also accepts forms such as "1e3" or "NaN", while an empty or
            // non-numeric string throws and is rejected.
            double changeValueTo = Double.valueOf((String) newValue).doubleValue();
            listener.onValueChanged((EditTextPreference) preference, changeValueTo, -1, "", false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
