/*
 * When the preview task reports ready, this arms the owning photo callback by setting takePhoto,
 * clears the focus-homing flag in the camera thread's shared settings, and tells any registered
 * state listener that FocusHoming changed.
 */
package com.garbelio.webcam;

import com.garbelio.webcam.utils.CameraHandle;
import com.garbelio.webcam.utils.CameraSettings;

public final class AutoFocusHomingCallback implements CameraHandle.PreviewTask {

    public final CameraThread.PhotoCallback owner;

    public AutoFocusHomingCallback(CameraThread.PhotoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onReady() {
        this.owner.takePhoto = true;
        CameraSettings settings = this.owner.thread.settings;
        settings.flags.focusHoming = false;

        CameraThread.StateListener listener = this.owner.thread.listener;
        if (listener != null) {
            listener.onStateChanged(settings, SettingsKeys.CameraParam.FocusHoming);
        }
    }

}
