/*
 * Handles a change of the video format list. When the user moves from another format to the one at
 * defaultIndex, it first creates test H264 and AAC codec objects and checks that both started. If
 * either fails, it shows a message and puts the selection, summary and saved index back to
 * selectedIndexStart. The summary is then set, and outside the initial load the value for the
 * final index n, taken from formatNames with formatValuesAlt, is stored under IntPref.VideoFormat.
 */
package app.prefs.handlers;

import android.app.AlertDialog;
import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.configpages.RecorderConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.AacEncoder;
import com.garbelio.webcam.utils.H264Encoder;
import com.garbelio.webcam.utils.MediaCodecDecoder;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;
import options.Choice;
import options.ChoiceDialog;
import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class VideoFormatChangeListener implements ValueChangeCallback {
    public final int formatIndex;
    /**
     * Passed to formatNames.getValue to get the value that is stored.
     */
    public final Choice formatValuesAlt;
    /**
     * Passed to formatNames.getText to get the summary text after a revert.
     */
    public final Choice formatValues;
    public final ChoiceDialog formatNames;
    public final RecorderConfiguration configuration;
    /**
     * The index selected when this listener was built, used as the fallback after a failed probe.
     */
    public final int selectedIndexStart;
    /**
     * The index whose selection starts the probe.
     */
    public final int defaultIndex;
    /**
     * Context for the message dialog.
     */
    public final Context context;

    @Override
    public final void onValueChanged(Preference preference, Object value, int n, String displayValue, boolean isInitialLoad) {
        preference = (ListPreference) preference;
        boolean mustMuxMp4;

        // The probe runs only when n equals defaultIndex and the start index is different. With
        // start 0 and default 2, n 2 probes, while n 1 skips it; with start 2, the probe never
        // runs.
        if (selectedIndexStart != defaultIndex && n == defaultIndex) {
            mustMuxMp4 = false;
        } else {
            mustMuxMp4 = true;
        }

        if (!mustMuxMp4) {
            // Probe the encoder and the decoder before allowing this format
            H264Encoder encoderTest = null;

            try {
                // Any RuntimeException during creation leaves encoderTest null, which fails the
                // check.
                encoderTest = H264Encoder.create(352, 288, 1200000, 0L);
            } catch (RuntimeException e) {}

            boolean encoderTestPass = encoderTest != null && encoderTest.started;

            if (encoderTest != null) {
                // The test encoder is released whether or not it started.
                encoderTest.release();
            }

            MediaCodecDecoder decoderTest = null;

            try {
                // This object, returned by AacEncoder.createEncoder, is checked the same way as
                // the encoder.
                decoderTest = AacEncoder.createEncoder(0L);
            } catch (RuntimeException e) {}

            // A decoder that is created but has not started still fails the check.
            boolean decoderTestPass = decoderTest != null && decoderTest.started;

            if (decoderTest != null) {
                // Released whether or not it started.
                decoderTest.release();
            }

            // Both tests must pass for the chosen format to stay selected.
            mustMuxMp4 = encoderTestPass && decoderTestPass;

            // On failure the list, the summary and the saved value go back to
            // selectedIndexStart.
            if (!mustMuxMp4) {
                // The user is told why the selection goes back before the list is reset.
                new AlertDialog.Builder(this.context)
                    .setMessage(R.string.mp4_not_supported)
                    .setPositiveButton(R.string.ok, null)
                    .show();

                ((ListPreference)preference).setValueIndex(this.selectedIndexStart);

                // Both the summary text and n are reset, so the summary and the stored value below
                // both follow selectedIndexStart.
                displayValue = this.formatNames.getText(this.selectedIndexStart, this.formatValues);
                n = this.selectedIndexStart;
            }
        }

        // Shows either the user's pick or the reverted name.
        preference.setSummary(displayValue);

        if (!isInitialLoad) {
            // The stored value comes from formatNames for index n, not from the value argument.
            Prefs.setInt(IntPref.VideoFormat, (Integer) this.formatNames.getValue(n, this.formatValuesAlt));
        }
    }

    public VideoFormatChangeListener(RecorderConfiguration configuration, int selectedIndexStart, int defaultIndex, Context context, ChoiceDialog formatNames, Choice formatValues, int formatIndex, Choice formatValuesAlt) {
        this.configuration = configuration;
        this.selectedIndexStart = selectedIndexStart;
        this.defaultIndex = defaultIndex;
        this.context = context;
        this.formatNames = formatNames;
        this.formatValues = formatValues;
        this.formatIndex = formatIndex;
        this.formatValuesAlt = formatValuesAlt;
    }
}
