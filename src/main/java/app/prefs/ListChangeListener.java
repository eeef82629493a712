/*
 * Turns a list pick back into the typed value and label for the callback, relying on the entry
 * values being row positions as strings.
 */
package app.prefs;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.List;

import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class ListChangeListener implements Preference.OnPreferenceChangeListener {
    public final List values;
    public final ValueChangeCallback callback;
    public final ListPreference prefs;
    public final List names;

    public ListChangeListener(List names, ValueChangeCallback callback, ListPreference prefs,
            List values) {
        this.names = names;
        this.callback = callback;
        this.prefs = prefs;
        this.values = values;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is the picked row, such as "2", and indexes both names and values; the change
        // is always accepted.
        int defIndex = Integer.parseInt((String) newValue);
        String name = (String) names.get(defIndex);
        callback.onValueChanged(prefs, values.get(defIndex), defIndex, name, false);
        return true;
    }
}
