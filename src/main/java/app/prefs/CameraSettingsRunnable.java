/*
 * Shows the camera settings that can be bound, after FlagFilter drops rows flagged hidden,
 * single-child or disabled, and passes the tap to CameraSettingClickListener.
 */
package app.prefs;

import android.app.AlertDialog;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CameraSettings;

import options.ChoiceDialog;
import app.dict.Dictionary;

public final class CameraSettingsRunnable implements Runnable {
    public final Dictionary dictionary;
    public final ActionPickerRunnable picker;

    public CameraSettingsRunnable(ActionPickerRunnable picker, Dictionary dictionary) {
        this.picker = picker;
        this.dictionary = dictionary;
    }

    @Override
    public void run() {
        // The filtered dialog, not picker.settings, goes to the listener, so the tapped positions
        // match the rows shown.
        ChoiceDialog dialog = picker.settings.addFiltered(CameraSettings.FLAGS_KEY, new FlagFilter());
        AlertDialog.Builder builder = new AlertDialog.Builder(picker.context)
                .setTitle(R.string.select_action)
                .setItems(dialog.labelsFor(CameraSettings.LABEL_KEY), new CameraSettingClickListener(this, dialog));
        builder.show();
    }
}
