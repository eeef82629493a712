/*
 * Camera task carrying one setting change. run() forwards the change to the camera thread as
 * message 19, and startTask() supplies a StopHandler so the same change lands in DeviceInfo if the
 * task is stopped instead. ControlEndpoint.setSetting creates these and passes them to
 * invokeAsync.
 */
package app.bridge;

import com.garbelio.webcam.CameraThread;
import com.garbelio.webcam.utils.CameraSettings;

public final class ControlEndpoint$InvokeCallback implements CameraThread.CameraTask {
    public final CameraThread.SettingChange task;
    public final ControlEndpoint endpoint;

    public ControlEndpoint$InvokeCallback(ControlEndpoint endpoint, CameraThread.SettingChange settingChange) {
        this.endpoint = endpoint;
        this.task = settingChange;
    }

    @Override
    public final CameraThread.Stoppable startTask() {
        return new ControlEndpoint$InvokeCallback$StopHandler(this);
    }

    @Override
    public final void run(CameraSettings cameraSettings) {
        this.endpoint.core.sendMessage(19, this.task);
    }
}
