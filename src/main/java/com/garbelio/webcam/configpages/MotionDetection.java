/*
 * Builds the detection settings screen in three categories: motion detection, the audio sensor,
 * and actions taken on detection. Each numeric setting is an edit text bound to an IntPref with
 * its own change listener, which receives this fragment. The ringtone entry is kept in a field
 * because the picker result arrives later in onActivityResult, which stores the chosen ringtone's
 * URI and title in Prefs and then refreshes the entry's summary from the stored title.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.prefs.handlers.AdetSensitivityChangeListener;
import app.prefs.handlers.AdetTimeoutChangeListener;
import app.prefs.BasePrefsFragment;
import handlers.MoreActionsClick;
import app.prefs.handlers.MotionExpirationChangeListener;
import app.prefs.handlers.MotionSensitivityChangeListener;
import app.prefs.handlers.MotionTimeoutChangeListener;
import app.prefs.handlers.RingtonePickerClick;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

public class MotionDetection extends BasePrefsFragment {

    public PreferenceScreen ringtonePreference;
    /**
     * Request code matched in onActivityResult; a result with any other code is ignored.
     */
    public int requestCode = 1;

    @Override
    public final void buildScreen() {
        final Context ctx = getPrefContext();
        PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(ctx);
        PreferenceCategory pc = new PreferenceCategory(ctx, null);
        pc.setTitle(R.string.motion_detection_settings);
        ps.addPreference(pc);
        pc.addPreference(createCheckBoxPreferenceSimple(Prefs.BoolKey.MotionDetect, false, R.string.enable_motion_detection, R.string.enable_motion_detection_desc));
        pc.addPreference(createEditTextPreference(R.string.motion_detection_sensivity, R.string.motion_detection_sensivity_input, Prefs.IntPref.MotionAmount, new MotionSensitivityChangeListener(this)));
        pc.addPreference(createCheckBoxPreferenceSimple(Prefs.BoolKey.MotionRecordVideo, false, R.string.motion_record_video, R.string.motion_record_video_desc));
        pc.addPreference(createEditTextPreference(R.string.motion_tasker_timeout, R.string.motion_timeout_edit, Prefs.IntPref.MotionTaskerTimeoutSeconds, new MotionTimeoutChangeListener(this)));

        pc = new PreferenceCategory(ctx, null);
        pc.setTitle(R.string.audio_sensor);
        ps.addPreference(pc);
        pc.addPreference(createCheckBoxPreferenceSimple(Prefs.BoolKey.AdetDetect, false, R.string.enable_sound_sensor, -1));
        // The audio sensor settings reuse the motion timeout and sensitivity input texts but write
        // to their own Adet keys.
        pc.addPreference(createEditTextPreference(R.string.audio_tasker_timeout, R.string.motion_timeout_edit, Prefs.IntPref.AdetTaskerTimeoutSeconds, new AdetTimeoutChangeListener(this)));
        pc.addPreference(createEditTextPreference(R.string.motion_detection_sensivity, R.string.motion_detection_sensivity_input, Prefs.IntPref.AdetAmount, new AdetSensitivityChangeListener(this) ));
        pc.addPreference(createCheckBoxPreferenceSimple(Prefs.BoolKey.AdetRecordVideo, false, R.string.motion_record_video, R.string.adet_record_video_desc));

        pc = new PreferenceCategory(ctx, null);
        pc.setTitle(R.string.motion_detection_actions);
        ps.addPreference(pc);
        pc.addPreference(createEditTextPreference(R.string.motion_inactivity, R.string.motion_inactivity_edit, Prefs.IntPref.MotionExpirationSeconds, new MotionExpirationChangeListener(this)));
        // The field must be set before updateRingtoneSummary runs, because that method reads it.
        ringtonePreference = createPreferenceScreen(R.string.play_sound_on_motion, -1, new RingtonePickerClick(this));
        updateRingtoneSummary();
        pc.addPreference(ringtonePreference);
        // More actions opens from a click handler that receives both the fragment and its context.
        pc.addPreference(createPreferenceScreen(R.string.more_actions, -1, new MoreActionsClick(this,ctx)));

        setPreferenceScreen(ps);
    }

    public final void updateRingtoneSummary(){
        // Shows the stored ringtone title, or the no sound text when none is stored.
        String uri = Prefs.getString(Prefs.PrefKey.MotionRingtoneName);
        if(uri == null)
            uri = getString(R.string.no_sound);
        ringtonePreference.setSummary(uri);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Prefs.PrefKey pkey;
        // A result code of zero is the platform's canceled result, so cancelling the picker keeps
        // the current ringtone.
        if (requestCode == this.requestCode && resultCode != 0) {
            pkey = Prefs.PrefKey.MotionRingtoneName;

            // A null picked URI clears both the stored URI and its title.
            Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if(ringtoneUri == null){
                ringtonePreference.setSummary(R.string.no_sound);
                Prefs.putString(Prefs.PrefKey.MotionRingtone, null);
                Prefs.putString(pkey, null);
            }
            else{
                Ringtone ringtone = RingtoneManager.getRingtone(this.getPrefContext(), ringtoneUri);
                // The title is read from the ringtone and stored, so the summary can be rebuilt
                // later without querying the ringtone again.
                String name = ringtone.getTitle(getPrefContext());

                ringtonePreference.setSummary(name);
                Prefs.putString(Prefs.PrefKey.MotionRingtone, ringtoneUri.toString());
                Prefs.putString(pkey, name);
            }
            // Rebuilds the summary from the stored title, so the shown text matches what Prefs now
            // holds.
            updateRingtoneSummary();
        }
    }

}
