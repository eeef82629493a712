/*
 * Stores a list pick as a string in Prefs and shows the picked label as the summary.
 */
package app.prefs;

import androidx.preference.ListPreference;

import com.garbelio.webcam.utils.Prefs;

import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class ListPrefSetter implements ValueChangeCallback<ListPreference, String> {
    public final Prefs.PrefKey key;

    public ListPrefSetter(Prefs.PrefKey key) {
        this.key = key;
    }

    @Override
    public void onValueChanged(ListPreference p, String value, int index, String newName,
            boolean init) {
        // The initial call only sets the summary, so building the list never rewrites the stored
        // value.
        if (!init) Prefs.setString(key, value);
        p.setSummary(newName);
    }
}
