/*
 * Records what the default camera reports and saves it as text. A CameraFactory is given this
 * object as its callback. Whichever of onError or onCameraOpened it calls appends to the shared
 * dump string and then calls saveDump. saveDump puts that same text on the clipboard and in
 * ipwebcam.camdump on external storage.
 */
package com.garbelio.webcam.utils;

import android.content.Context;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

public final class CameraDumpWriter implements CameraFactory.CameraCallback {
    public final Context context;
    public String dump;

    public CameraDumpWriter(Context context_) {
        context = context_;
        dump = "";
    }

    @Override public void onError(Exception e) {
        dump += e.toString();
        saveDump();
    }

    @Override public void onCameraOpened(CameraHandle handle) {
        CameraParameters params = (CameraParameters) handle.getParameters();

        // The raw parameter string comes first, then one line for each feature the
        // CameraParameters wrapper reports as supported, each ending in CRLF.
        dump += params.cameraParameters.flatten() + "\r\n";

        CameraParameters wrapper = new CameraParameters(handle);

        if (wrapper.antibandingSupported) dump += "hasAntibanding\r\n";
        if (wrapper.autoExposureLockSupported) dump += "hasAutoExposureLock\r\n";
        if (wrapper.exposureCompensationSupported) dump += "hasExposureCompensation\r\n";
        if (wrapper.colorEffectSupported) dump += "hasColorEffects\r\n";
        if (wrapper.autoWhiteBalanceLockSupported) dump += "hasAutoWhiteBalanceLock\r\n";
        if (wrapper.flashModeSupported) dump += "hasFlashMode\r\n";
        if (wrapper.focusModeSupported) dump += "hasFocusMode\r\n";
        if (wrapper.rotationSupported) dump += "hasRotation\r\n";
        if (wrapper.sceneModeSupported) dump += "hasSceneMode\r\n";
        if (wrapper.smoothZoomSupported) dump += "hasSmoothZoom\r\n";
        if (wrapper.videoStabilizationSupported) dump += "hasVideoStabilization\r\n";
        if (wrapper.whiteBalanceSupported) dump += "hasWhiteBalance\r\n";
        if (wrapper.zoomSupported) dump += "hasZoom\r\n";

        // The handle is released once every flag has been read, before any clipboard or file work.
        handle.release();

        saveDump();
    }

    public void saveDump() {
        // Drops the final character; after onCameraOpened that is the line feed closing the last
        // line, which leaves a trailing carriage return.
        dump = dump.substring(0, dump.length() - 1);

        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(dump);

        try {
            // Passing false truncates an earlier dump instead of appending; a write failure is
            // only logged, and the toast below still appears.
            FileWriter ofstream = new FileWriter(Environment.getExternalStorageDirectory() + "/ipwebcam.camdump", false);
            ofstream.write(dump);
            ofstream.close();
        } catch (IOException e) {
            Log.e("IPWebcam", "Cannot write file", e);
        }

        CheatUtils.showToast("Camdump copied into clipboard and to /sdcard/ipwebcam.camdump");
    }
}
