/*
 * Handles the pick of one camera setting from the filtered list and decides how that setting is
 * bound. In mode 1 it shows the set, toggle and increase/decrease list, passing the setting's
 * value list and key on to ActionClickListener. In any other mode it writes a range binding for
 * the setting straight into the shared dictionary.
 */
package app.prefs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.navigation.s_2;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CameraSettings;

import options.Choice;
import options.ChoiceDialog;

public final class CameraSettingClickListener implements DialogInterface.OnClickListener {
    public final ChoiceDialog settingsDialog;
    public final CameraSettingsRunnable runnable;

    public CameraSettingClickListener(CameraSettingsRunnable runnable, ChoiceDialog settingsDialog) {
        this.runnable = runnable;
        this.settingsDialog = settingsDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the filtered settingsDialog, the same list whose labels were shown; the
        // sub-options column holds this setting's own value list.
        ChoiceDialog valueDialog = (ChoiceDialog) settingsDialog.get(which, CameraSettings.SUB_OPTIONS_KEY);
        // The label column doubles as the setting key that is stored under cam_setting.
        final String setting = (String) settingsDialog.get(which, CameraSettings.LABEL_KEY);
        Choice choice = s_2.d();
        ChoiceDialog cameraAction = ChoiceDialog.create(runnable.picker.context,
                new Object[]{R.string.action_set, R.string.action_toggle, R.string.action_increase_decrease},
                new Choice[]{choice});
        // mode 1 asks how the setting is changed; otherwise it is bound as a range
        if (runnable.picker.mode == 1) {
            AlertDialog.Builder iBuilder = new AlertDialog.Builder(runnable.picker.context)
                    .setItems(cameraAction.labelsFor(choice),
                            new ActionClickListener(this, cameraAction, choice,
                                                    valueDialog, setting));
            iBuilder.show();
        } else {
            // No further dialog follows here; all three keys are written at once.
            runnable.dictionary.put("action", "camera_action");
            runnable.dictionary.put("camera_action", "range");
            runnable.dictionary.put("cam_setting", setting);
        }
    }
}
