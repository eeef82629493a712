/*
 * When the preview task reports ready, this clears the focus-homing flag in the camera thread's
 * shared settings and tells any registered state listener that FocusHoming changed. Unlike the
 * photo variant, it arms no capture.
 */
package com.garbelio.webcam;

import com.garbelio.webcam.utils.CameraHandle;
import com.garbelio.webcam.utils.CameraSettings;

public final class FocusHomingCallback implements CameraHandle.PreviewTask {

    public final CameraThread.MessageHandler owner;

    public FocusHomingCallback(CameraThread.MessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onReady() {
        CameraSettings settings_1 = this.owner.thread.settings;
        settings_1.flags.focusHoming = false;

        CameraThread.StateListener listener_2 = this.owner.thread.listener;
        if (listener_2 != null) {
            listener_2.onStateChanged(settings_1, SettingsKeys.CameraParam.FocusHoming);
        }
    }

}
