package handlers;

import androidx.preference.Preference;

import com.garbelio.webcam.configpages.NightVisionConfiguration;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;

import app.prefs.BasePrefsFragment.ValueChangeCallback;

/**
 * Stores the number of frames night vision averages and shows it in the summary.
 */
public final class ExposureStepsChangeListener implements ValueChangeCallback<Preference, Integer> {
    public final NightVisionConfiguration configuration;

    public ExposureStepsChangeListener(NightVisionConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void onValueChanged(Preference preference, Integer value, int index, String displayValue, boolean isInitialLoad) {
        // Only a user change is saved; the initial call just shows the stored value.
        if (!isInitialLoad) {
            Prefs.setInt(IntPref.ExposureSteps, value);
        }
        preference.setSummary(String.valueOf(value));
    }
}
