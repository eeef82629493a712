package handlers;

import androidx.preference.CheckBoxPreference;

import com.garbelio.webcam.configpages.SensorConfiguration;

import app.prefs.BasePrefsFragment.ValueChangeCallback;

/**
 * Switches one sensor type, or one event setting (ids of 1000 and above), on or off.
 */
public final class SensorEnableListener implements ValueChangeCallback<CheckBoxPreference, Boolean> {
    public final SensorConfiguration configuration;
    public final int id;

    public SensorEnableListener(SensorConfiguration configuration, int id) {
        this.configuration = configuration;
        this.id = id;
    }

    @Override
    public final void onValueChanged(CheckBoxPreference preference, Boolean enabled, int index, String displayValue, boolean isInitialLoad) {
        configuration.setSensorEnabled(id, enabled);
    }
}
