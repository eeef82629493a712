/*
 * Handles the frame delivered for a photo and returns the camera to video mode around it. It
 * inhibits motion detection, reinstalls the normal frame listener, optionally restarts non-Camera2
 * cameras, and restarts the preview. It then passes the frame to native code, clears takePhoto,
 * and reapplies any saved flash mode to the camera.
 */
package com.garbelio.webcam;

import android.util.Log;

import com.garbelio.webcam.utils.Camera2Source;
import com.garbelio.webcam.utils.CameraHandle;
import com.garbelio.webcam.utils.CameraSettings;
import com.garbelio.webcam.utils.Prefs;

import java.nio.ByteBuffer;

public final class PhotoCallback implements CameraHandle.FrameListener {

    public final CameraThread.PhotoCallback owner;

    public PhotoCallback(CameraThread.PhotoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFrame(ByteBuffer buf) {
        Interop.inhibitMotionDetection();

        Log.v("CameraThread", "Set video callback");
        CameraSettings.finish(this.owner.thread.camera, this.owner.thread.frameListener);

        boolean isCamera2Source = this.owner.thread.camera instanceof Camera2Source;
        if (!isCamera2Source && Prefs.getBool(Prefs.BoolKey.RestartCamAfterPhoto)) {
            this.owner.thread.restart(null, null);
        }

        this.owner.thread.startPreview(null, null, null);

        // needsFocus is passed as 1 or 0 along with the frame buffer.
        Interop.photoData(this.owner.photoSettings.needsFocus ? 1 : 0, buf);
        this.owner.takePhoto = false;

        String flashMode_1 = this.owner.photoSettings.savedFlashMode;
        if (flashMode_1 != null) {
            this.owner.thread.settings.applyValue(SettingsKeys.CameraParam.FlashMode, flashMode_1);
            this.owner.thread.settings.attach(this.owner.thread.camera);
        }
    }

}
