/*
 * Caps the entered motion sensitivity at 10000, shows it through the sensitivity description
 * template, and stores it under IntPref.MotionAmount outside the initial load.
 */
package app.prefs.handlers;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.configpages.MotionDetection;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;
import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class MotionSensitivityChangeListener implements ValueChangeCallback {
    public final MotionDetection detection;

    @Override
    public final void onValueChanged(Preference preference, Object valueObj, int index, String displayValue, boolean isInitialLoad) {
        Preference p = (EditTextPreference) preference;

        Integer value = (Integer) valueObj;
        // Upper cap only: 25000 becomes 10000, while 500 stays 500. Negative entries pass through
        // unchanged.
        Integer newValue = Math.min(value, 10000);

        // The summary shows the capped value, so it matches what will be stored.
        String desc = detection.getString(R.string.motion_detection_sensivity_desc).replace("$VAL", newValue.toString());
        p.setSummary(desc);

        // The initial load only sets the summary and leaves the stored value unchanged.
        if (!isInitialLoad) {
            Prefs.setInt(IntPref.MotionAmount, newValue);
        }
    }

    public MotionSensitivityChangeListener(MotionDetection detection) {
        this.detection = detection;
    }
}
