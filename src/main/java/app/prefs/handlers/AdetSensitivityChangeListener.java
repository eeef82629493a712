/*
 * Caps the entered sensitivity, shows it in the edit-text preference's summary and, except on the
 * initial load, stores it under IntPref.AdetAmount.
 */
package app.prefs.handlers;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.configpages.MotionDetection;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;
import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class AdetSensitivityChangeListener implements ValueChangeCallback {
    public final MotionDetection detection;

    public AdetSensitivityChangeListener(MotionDetection detection) {
        this.detection = detection;
    }

    @Override
    public final void onValueChanged(Preference preference, Object valueObj, int n, String displayValue, boolean isInitialLoad) {
        Preference p = (EditTextPreference) preference;

        Integer value = (Integer) valueObj;
        // Upper cap only: an entry of 25000 becomes 10000, while 500 stays 500. The capped number
        // is both shown and stored, and there is no lower bound.
        Integer newValue = Math.min(value, 10000);

        // The $VAL placeholder in the resource string is replaced with the capped value.
        String desc = this.detection.getString(R.string.motion_detection_sensivity_desc)
            .replace("$VAL", newValue.toString());

        p.setSummary(desc);

        // The summary is updated on every call, but the preference is written only on a real
        // change.
        if (!isInitialLoad) {
            Prefs.setInt(IntPref.AdetAmount, newValue);
        }
    }
}
