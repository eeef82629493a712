package handlers;

import androidx.preference.Preference;

import com.garbelio.webcam.configpages.SensorConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;

import app.prefs.BasePrefsFragment.ValueChangeCallback;

/**
 * Stores how many seconds of sensor history are kept and shows it in seconds.
 */
public final class RetentionEditor implements ValueChangeCallback<Preference, Integer> {
    public final SensorConfiguration configuration;

    public RetentionEditor(SensorConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void onValueChanged(Preference preference, Integer value, int index, String displayValue, boolean isInitialLoad) {
        if (!isInitialLoad) {
            Prefs.setInt(IntPref.SensorRetention, value);
        }
        preference.setSummary(configuration.getString(R.string.seconds).replace("$VAL", String.valueOf(value)));
    }
}
