/*
 * Camera task whose startTask returns null. When run, it forwards the current settings to
 * Rolling's settings listener as a whole-settings update with a null parameter.
 */
package com.garbelio.webcam;

import com.garbelio.webcam.utils.CameraSettings;

public final class RollingPreviewListener implements CameraThread.CameraTask {

    public final Rolling rolling;

    public RollingPreviewListener(Rolling rolling) {
        this.rolling = rolling;
    }

    @Override
    public CameraThread.Stoppable startTask() {
        return null;
    }

    @Override
    public void run(CameraSettings settings) {
        rolling.settingsListener.onStateChanged(settings, null);
    }

}
