package handlers;

import androidx.preference.Preference;

import com.garbelio.webcam.configpages.NightVisionConfiguration;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.PrefKey;

import app.prefs.BasePrefsFragment.ValueChangeCallback;

/**
 * Stores the night vision gain (kept as a string) and shows it in the summary.
 */
public final class ExposureGainBinder implements ValueChangeCallback<Preference, Double> {
    public final NightVisionConfiguration configuration;

    public ExposureGainBinder(NightVisionConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void onValueChanged(Preference preference, Double value, int index, String displayValue, boolean isInitialLoad) {
        if (!isInitialLoad) {
            Prefs.setString(PrefKey.ExposureGain, String.valueOf(value));
        }
        preference.setSummary(String.valueOf(value));
    }
}
