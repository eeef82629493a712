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

        dump += params.cameraParameters.flatten() + "\r\n";

        CameraParameters wrapper = new CameraParameters(handle);

        if (wrapper.hasAntibanding) dump += "hasAntibanding\r\n";
        if (wrapper.hasAutoExposureLock) dump += "hasAutoExposureLock\r\n";
        if (wrapper.hasExposureCompensation) dump += "hasExposureCompensation\r\n";
        if (wrapper.hasColorEffects) dump += "hasColorEffects\r\n";
        if (wrapper.hasAutoWhiteBalanceLock) dump += "hasAutoWhiteBalanceLock\r\n";
        if (wrapper.hasFlashMode) dump += "hasFlashMode\r\n";
        if (wrapper.hasFocusMode) dump += "hasFocusMode\r\n";
        if (wrapper.hasRotation) dump += "hasRotation\r\n";
        if (wrapper.hasSceneMode) dump += "hasSceneMode\r\n";
        if (wrapper.hasSmoothZoom) dump += "hasSmoothZoom\r\n";
        if (wrapper.hasVideoStabilization) dump += "hasVideoStabilization\r\n";
        if (wrapper.hasWhiteBalance) dump += "hasWhiteBalance\r\n";
        if (wrapper.hasZoom) dump += "hasZoom\r\n";

        handle.release();

        saveDump();
    }

    public void saveDump() {
        dump = dump.substring(0, dump.length() - 1);

        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(dump);

        try {
            FileWriter ofstream = new FileWriter(Environment.getExternalStorageDirectory() + "/ipwebcam.camdump", false);
            ofstream.write(dump);
            ofstream.close();
        } catch (IOException e) {
            Log.e("IPWebcam", "Cannot write file", e);
        }

        CheatUtils.showToast("Camdump copied into clipboard and to /sdcard/ipwebcam.camdump");
    }
}
