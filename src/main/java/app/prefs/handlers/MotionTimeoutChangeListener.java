/*
 * Raises the entered motion timeout to a floor of 2, stores it under
 * IntPref.MotionTaskerTimeoutSeconds outside the initial load, and shows it through the seconds
 * template.
 */
package app.prefs.handlers;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.configpages.MotionDetection;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;
import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class MotionTimeoutChangeListener implements ValueChangeCallback {
    public final MotionDetection detection;

    public MotionTimeoutChangeListener(MotionDetection detection) {
        this.detection = detection;
    }

    @Override
    public final void onValueChanged(Preference preference, Object valueObj, int n, String displayValue, boolean isInitialLoad) {
        Preference p = (EditTextPreference) preference;

        Integer value = (Integer) valueObj;
        // Floor of 2: 0 or 1 becomes 2, while 20 stays 20.
        Integer newValue = Math.max(value, 2);

        // The initial load only updates the summary.
        if (!isInitialLoad) {
            Prefs.setInt(IntPref.MotionTaskerTimeoutSeconds, newValue);
        }

        // The $VAL placeholder gets the adjusted value, so the summary and the stored value agree.
        String desc = detection.getString(R.string.seconds).replace("$VAL", newValue.toString());
        p.setSummary(desc);
    }
}
