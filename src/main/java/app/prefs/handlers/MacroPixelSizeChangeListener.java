/*
 * Stores the chosen macro pixel size under IntPref.MacroPixelSize when it is not the initial load.
 * It does not set a summary.
 */
package app.prefs.handlers;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;
import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class MacroPixelSizeChangeListener implements ValueChangeCallback {
    @Override
    public final void onValueChanged(Preference preference, Object valueObj, int index, String displayValue, boolean isInitialLoad) {
        preference = (ListPreference) preference;
        Integer value = (Integer) valueObj;

        // On the initial load nothing is written, and the value is saved unchanged, with no
        // clamping.
        if (!isInitialLoad) {
            Prefs.setInt(IntPref.MacroPixelSize, value);
        }
    }
}
