/*
 * A queued task that selects a given index in a list preference, sets its summary to the matching
 * name, and sets the ZentarixSupported flag to true.
 */
package app.prefs.handlers;

import androidx.preference.ListPreference;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import options.Choice;
import options.ChoiceDialog;

public final class ListPreferenceUpdateTask implements Runnable {
    public final ListPreference preference;
    public final int value;
    public final ChoiceDialog names;
    public final Choice values;

    public ListPreferenceUpdateTask(ListPreference preference, int value, ChoiceDialog names, Choice values) {
        this.preference = preference;
        this.value = value;

        this.names = names;
        this.values = values;
    }

    @Override
    public final void run() {
        // value is an index into the list's entries, not an entry value.
        preference.setValueIndex(value);
        // The summary text comes from names for the same index, so it matches the selected row.
        preference.setSummary(names.getText(value, values));
        // The flag is set to true on every run.
        Prefs.setBool(BoolKey.ZentarixSupported, true);
    }
}
