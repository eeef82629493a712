/*
 * On a pick from the value list, binds the setting to a fixed value in the shared dictionary.
 */
package app.prefs;

import android.content.DialogInterface;

import com.garbelio.webcam.utils.CameraSettings;

public final class SetActionClickListener implements DialogInterface.OnClickListener {
    public final ActionClickListener actionListener;

    public SetActionClickListener(ActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        actionListener.clickListener.runnable.dictionary.put("action", "camera_action");
        actionListener.clickListener.runnable.dictionary.put("camera_action", "set");
        actionListener.clickListener.runnable.dictionary.put("cam_setting", actionListener.settingKey);
        // which indexes valueDialog, whose option entries column gives the value stored under
        // cam_val.
        actionListener.clickListener.runnable.dictionary.put("cam_val",
                (String) actionListener.valueDialog.get(which, CameraSettings.OPTION_ENTRIES_KEY));
    }
}
