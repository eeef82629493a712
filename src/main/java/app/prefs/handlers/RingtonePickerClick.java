/*
 * On a preference click, opens the system ringtone picker with a silent option and any type of
 * sound, preselecting the stored motion ringtone when one exists. The result comes back to
 * MotionDetection.
 */
package app.prefs.handlers;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.preference.Preference;

import com.garbelio.webcam.configpages.MotionDetection;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.PrefKey;

public final class RingtonePickerClick implements Preference.OnPreferenceClickListener {
    public final MotionDetection detection;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Uri existing = null;
        // A missing stored ringtone gives null, and then no existing URI is passed.
        String existingStr = Prefs.getString(PrefKey.MotionRingtone);

        if (existingStr != null) {
            existing = Uri.parse(existingStr);
        }

        Intent intent = new Intent("android.intent.action.RINGTONE_PICKER")
                .putExtra("android.intent.extra.ringtone.SHOW_SILENT", true)
                .putExtra("android.intent.extra.ringtone.TITLE", R.string.play_sound_on_motion)
                .putExtra("android.intent.extra.ringtone.TYPE", RingtoneManager.TYPE_ALL);

        if (existing != null) {
            // This is added only when a ringtone was stored, so a first pick starts with nothing
            // selected.
            intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", existing);
        }

        // The result comes back to MotionDetection under requestCode.
        detection.startActivityForResult(intent, detection.requestCode);
        // Returning true marks the click as handled.
        return true;
    }

    public RingtonePickerClick(MotionDetection detection) {
        this.detection = detection;
    }
}
