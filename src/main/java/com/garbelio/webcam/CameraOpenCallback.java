/*
 * Finishes an asynchronous camera open for the camera thread's message handler. On success, under
 * the handler's lock, it stores the camera and its settings on the thread, applies any requested
 * camera reference and the pending settings, notifies the listener, resets the fps counters, and
 * sizes buffers to the preview. It then attaches the frame listener and the preview surface. After
 * leaving the lock it wakes threads waiting on stopLock, posts message 23 and, for retry flag 8,
 * starts the preview again. On failure it stops tasks, shows a toast, releases and clears the
 * camera, and sets restartPending.
 */
package com.garbelio.webcam;

import android.content.Context;
import android.util.Log;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CamPreview;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraHandle;
import com.garbelio.webcam.utils.CameraSettings;
import com.garbelio.webcam.utils.CheatUtils;
import com.garbelio.webcam.utils.DebugLog;
import com.garbelio.webcam.utils.Size2;
import com.garbelio.webcam.utils.UsbCamera;
import com.garbelio.webcam.utils.WakeLockManager;

import java.io.IOException;

public final class CameraOpenCallback implements CameraFactory.CameraCallback {

    public final CameraThread.MessageHandler owner;
    public final Marker request;
    /**
     * Only the value 8 has an effect: it makes onCameraOpened start the preview again once setup
     * is done.
     */
    public final int retryFlag;

    public CameraOpenCallback(CameraThread.MessageHandler owner, Marker request, int retryFlag) {
        this.owner = owner;
        this.request = request;
        this.retryFlag = retryFlag;
    }

    @Override
    public void onCameraOpened(final CameraHandle camera) {
        synchronized (this.owner.lock) {
            androidx.navigation.fragment.b_2.s("CameraThread", "Created camera");

            this.owner.thread.camera = camera;
            CameraSettings settings = camera.getSettings();
            this.owner.thread.settings = settings;

            // Apply requested settings
            CameraSettings settings_1 = camera.getSettings();

            // A null request keeps the camera's own reference. Otherwise the requested marker
            // replaces it before applySettings runs, so the applied settings include it.
            if (this.request != null) {
                settings_1.cameraRef = this.request;
            }

            this.owner.applySettings();

            // Send settings change
            CameraThread.StateListener listener_2 = this.owner.thread.listener;
            // A null parameter reports the whole settings object as changed, not one parameter.
            if (listener_2 != null) {
                listener_2.onStateChanged(settings_1, null);
            }

            // maxFps is read only after settings are applied, so it reflects them; peakFps starts
            // again from zero for the new camera.
            CameraThread.maxFps = settings_1.getMaxFps();
            CameraThread.peakFps = 0;

            // Allocate space for frames
            Size2 needed_1 = settings_1.getPreviewSize();
            // The size stored on the thread is the same one used to configure the buffers below,
            // so the frame buffers and the recorded preview size agree.
            this.owner.thread.previewSize = needed_1;

            // Managed allocation
            managedAllocation :
            {
                DebugLog.log("Managed Allocation");

                androidx.navigation.fragment.b_2.s("CameraThread", "Allocating buffers");
                camera.configure(needed_1.width, needed_1.height, 2);

                // Set callback
                CameraSettings.finish(camera, this.owner.thread.frameListener);

                DebugLog.log("set Callback");
                WakeLockManager.onUserActivity();

                // A failed preview display is only logged. The callback still leaves the lock,
                // wakes the waiters and posts message 23.
                try {
                    // Start preview
                    camera.setPreviewDisplay(owner.holder);
                } catch (IOException e) {
                    DebugLog.log("Failed to set preview");
                }
            }
        }

        // Threads blocked on stopLock are woken only after the camera, settings and buffers are in
        // place, and outside the handler lock.
        synchronized (CameraThread.stopLock) {
            CameraThread.stopLock.notifyAll();
        }

        this.owner.thread.cameraStarted = false;
        this.owner.thread.sendMessage(23, null);

        if (this.retryFlag == 8) {
            this.owner.thread.startPreview(this.owner.holder, null, this.owner.previewListener);
        }
    }

    @Override
    public void onError(Exception error) {
        DebugLog.log("Camera fail ", error);
        Log.e("IPWebcam", "Camera fail ", error);

        androidx.navigation.fragment.b_2.t(error);
        this.owner.thread.stopTasks();

        // Show toast
        Context context_1 = App.context;
        if (context_1 != null) {
            CheatUtils.showToast(context_1.getString(R.string.cannot_open_camera));
        } else {
            CheatUtils.showToast("IP Webcam: Cannot open camera");
        }

        // cameraKind marks USB cameras with the "usb|" prefix; a null kind counts as not USB.
        synchronized (this.owner.lock) {
            String cameraKind = this.owner.thread.cameraKind;
            boolean isUsb = cameraKind != null ? cameraKind.startsWith("usb|") : false;

            // For a USB camera that has a preview listener, the preview is asked to schedule a
            // refresh.
            if (isUsb) {
                CameraFactory.EmptyListener previewListener = this.owner.previewListener;
                if (previewListener != null) {
                    new UsbCamera.CameraException();
                    ((CamPreview) previewListener).scheduleRefresh();
                }
            }

            // Any exception from release is swallowed, including the one thrown when camera is
            // already null. Camera is cleared again after the try, so the thread keeps no camera
            // whichever way release goes.
            try {
                this.owner.thread.camera.release();
                this.owner.thread.camera = null;
            } catch (Exception ignored) {
            }

            this.owner.thread.camera = null;
        }

        // Both flags are set outside the lock, after the camera has been cleared.
        this.owner.thread.cameraStarted = false;
        this.owner.thread.restartPending = true;
    }
}
