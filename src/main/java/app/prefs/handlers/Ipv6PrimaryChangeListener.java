/*
 * Stores the chosen IPv6-primary flag and shows the chosen entry's text as the summary.
 */
package app.prefs.handlers;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class Ipv6PrimaryChangeListener implements ValueChangeCallback {
    @Override
    public final void onValueChanged(Preference preference, Object valueObject, int index, String displayValue, boolean isInitialLoad) {
        preference = (ListPreference) preference;
        Boolean value = (Boolean) valueObject;

        // There is no isInitialLoad check, so the flag is written on every call, including the
        // initial load.
        Prefs.setBool(BoolKey.Ipv6Primary, value);

        // The summary uses the displayValue passed in, not a lookup.
        preference.setSummary(displayValue);
    }
}
