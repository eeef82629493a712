/*
 * Raises the entered motion expiration to a floor of 10, stores it under
 * IntPref.MotionExpirationSeconds outside the initial load, and shows it through the seconds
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

public final class MotionExpirationChangeListener implements ValueChangeCallback {
    public final MotionDetection detection;

    @Override
    public final void onValueChanged(Preference preference, Object valueObj, int index, String displayValue, boolean isInitialLoad) {
        Preference p = (EditTextPreference) preference;

        Integer value = (Integer) valueObj;
        // Floor of 10: an entry of 4 becomes 10, while 45 stays 45. The number shown and the
        // number stored are the same.
        Integer newValue = Math.max(value, 10);

        // On the initial load only the summary is refreshed.
        if (!isInitialLoad) {
            Prefs.setInt(IntPref.MotionExpirationSeconds, newValue);
        }

        // The $VAL placeholder gets the adjusted value.
        String desc = detection.getString(R.string.seconds).replace("$VAL", newValue.toString());
        p.setSummary(desc);
    }

    public MotionExpirationChangeListener(MotionDetection detection) {
        this.detection = detection;
    }
}
