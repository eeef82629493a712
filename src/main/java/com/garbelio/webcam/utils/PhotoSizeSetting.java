/*
 * Setting handler for the photo resolution: the options are the camera's video sizes as
 * "WIDTHxHEIGHT" text, and a matching choice is stored as the photoSize value. When cameraRef is
 * set, a change also calls Interop.inhibitMotionDetection and then reattaches the preview.
 */
package com.garbelio.webcam.utils;

import android.content.Context;

import com.garbelio.webcam.Interop;
import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.SettingsKeys;

import java.util.List;

public final class PhotoSizeSetting extends CameraSettings.SettingHandler {

    @Override
    public void fillOptions(CameraSettings params, Context context, CameraSettings.Options target) {
        List<Size2> sizes = params.getVideoSizes();
        String[] labels = new String[sizes.size()];
        for (int i = 0; i < sizes.size(); ++i) {
            Size2 size = sizes.get(i);
            labels[i] = size.width + "x" + size.height;
        }

        target.entries = labels;
        target.values = labels;
        target.labels = labels;
    }

    @Override
    public String currentValue(CameraSettings params, Context context) {
        // Null in audio-only mode; otherwise the text of getPhotoSize, which may itself choose and
        // store a size.
        if (isAudioOnly()) return null;
        Size2 size = params.getPhotoSize();
        return size.width + "x" + size.height;
    }

    @Override
    public boolean setValue(CameraSettings params, SettingsKeys.CameraParam param, String value) {
        // Matches the exact text fillOptions builds, so "1280x720" is found but "1280 x 720" is
        // not.
        List<Size2> sizes = params.getVideoSizes();
        for (int i = 0; i < sizes.size(); ++i) {
            Size2 size = sizes.get(i);
            String strSize = size.width + "x" + size.height;
            if (strSize.equals(value)) {
                params.store.put(0, Camera2Parameters.photoSize, size);
                if (params.cameraRef != null) {
                    Interop.inhibitMotionDetection();
                    ((Rolling)params.cameraRef).attachPreview();
                }
                return true;
            }
        }

        return false;
    }
}
