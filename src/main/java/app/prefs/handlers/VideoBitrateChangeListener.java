/*
 * Shows the chosen video bitrate as the list preference's summary and, except on the initial load,
 * stores it under IntPref.VideoBitrate.
 */
package app.prefs.handlers;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;
import app.prefs.BasePrefsFragment.ValueChangeCallback;

import java.util.List;

public final class VideoBitrateChangeListener implements ValueChangeCallback {
    /**
     * Allowed bitrate values; labels must be in the same order so that one index finds both a
     * value and its label.
     */
    public final List values;
    public final List labels;

    public VideoBitrateChangeListener(List values, List labels) {
        this.values = values;
        this.labels = labels;
    }

    @Override
    public final void onValueChanged(Preference preference, Object value, int n, String displayValue, boolean isInitialLoad) {
        Preference p = (ListPreference) preference;
        Integer o = (Integer) value;

        // The lookup uses equals, so an equal Integer matches its entry in values.
        final int index = values.indexOf(o);

        // A value not in the list (index -1) shows its plain number instead of a label.
        if (index != -1) {
            p.setSummary((CharSequence)labels.get(index));
        } else {
            p.setSummary(o.toString());
        }

        // On the initial load the stored bitrate is left unchanged.
        if (!isInitialLoad) {
            Prefs.setInt(IntPref.VideoBitrate, o);
        }
    }
}
