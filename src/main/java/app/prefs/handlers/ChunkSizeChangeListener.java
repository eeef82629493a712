/*
 * Raises the entered chunk length to at least 1, stores it under IntPref.VideoChunkLen outside the
 * initial load, and shows it in the summary through the chunk size description template.
 */
package app.prefs.handlers;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.configpages.RecorderConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;
import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class ChunkSizeChangeListener implements ValueChangeCallback {
    public final RecorderConfiguration configuration;

    @Override
    public final void onValueChanged(Preference preference, Object value, int integ, String displayValue, boolean isInitialLoad) {
        preference = (EditTextPreference) preference;

        // Floor of 1: an entry of 0 or -5 becomes 1, so the stored length is never below 1.
        Integer desiredValue = Math.max((Integer) value, 1);

        // The initial load only refreshes the summary and leaves the stored value unchanged.
        if (!isInitialLoad) {
            Prefs.setInt(IntPref.VideoChunkLen, desiredValue);
        }

        // The $VAL placeholder is filled with the adjusted length, so the summary matches what was
        // stored.
        String desc = configuration.getString(R.string.chunk_size_desc).replace("$VAL", desiredValue.toString());
        preference.setSummary(desc);
    }

    public ChunkSizeChangeListener(RecorderConfiguration configuration) {
        this.configuration = configuration;
    }
}
