/*
 * When stop() is called, the callback's setting change is applied to the endpoint's DeviceInfo
 * instead of being sent to the camera thread. invokeAsync calls stop() this way when the camera
 * thread is stopping.
 */
package app.bridge;

import com.garbelio.webcam.CameraThread;

public final class ControlEndpoint$InvokeCallback$StopHandler implements CameraThread.Stoppable {
    public final ControlEndpoint$InvokeCallback invoke;

    public ControlEndpoint$InvokeCallback$StopHandler(ControlEndpoint$InvokeCallback controlEndpoint$InvokeCallback) {
        this.invoke = controlEndpoint$InvokeCallback;
    }

    @Override
    public final void stop() {
        ControlEndpoint$InvokeCallback controlEndpoint$InvokeCallback = this.invoke;
        controlEndpoint$InvokeCallback.endpoint.deviceInfo.applySetting(controlEndpoint$InvokeCallback.task);
    }
}
