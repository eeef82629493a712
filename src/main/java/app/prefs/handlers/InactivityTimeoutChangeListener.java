/*
 * Raises the entered inactivity timeout to a floor of 10 and stores it under
 * IntPref.InactivityTimeout outside the initial load. The summary is then built from the stored
 * preference, not from the entry.
 */
package app.prefs.handlers;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.configpages.PowerConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;
import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class InactivityTimeoutChangeListener implements ValueChangeCallback {
    public final PowerConfiguration configuration;

    @Override
    public final void onValueChanged(Preference preference, Object valueObj, int index, String displayValue, boolean isInitialLoad) {
        Preference p = (EditTextPreference) preference;
        Integer value = (Integer) valueObj;

        IntPref timeoutKey = IntPref.InactivityTimeout;
        // Floor of 10: an entry of 3 becomes 10, while 60 stays 60.
        Integer newValue = Math.max(value, 10);

        if (!isInitialLoad) {
            Prefs.setInt(timeoutKey, newValue);
        }

        // The summary reads the stored value back. On the initial load nothing is written, so it
        // shows what Prefs already holds rather than newValue. After a change of 3 it reads 10.
        String desc = configuration.getString(R.string.seconds).replace(
                "$VAL", String.valueOf(Prefs.getInt(timeoutKey)));
        p.setSummary(desc);
    }

    public InactivityTimeoutChangeListener(PowerConfiguration configuration) {
        this.configuration = configuration;
    }
}
