package handlers;

import android.app.AlertDialog;
import android.content.Context;

import androidx.preference.Preference;

import com.garbelio.webcam.configpages.MotionDetection;
import com.garbelio.webcam.pro.R;

/**
 * Tells where further reactions to motion and sound are set up (Tasker conditions, plug-ins).
 */
public final class MoreActionsClick implements Preference.OnPreferenceClickListener {
    public final MotionDetection detection;
    public final Context context;

    public MoreActionsClick(MotionDetection detection, Context context) {
        this.detection = detection;
        this.context = context;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.more_actions)
                .setMessage(R.string.more_actions_desc)
                .setPositiveButton(R.string.ok, null)
                .show();
        return true;
    }
}
