/*
 * Setting handler for the preview resolution: the options are the usable preview sizes as
 * "WIDTHxHEIGHT" text, and a matching choice is stored as the previewSize value. When cameraRef is
 * set, a change also calls Interop.inhibitMotionDetection and then reattaches the preview.
 */
package com.garbelio.webcam.utils;

import android.content.Context;

import com.garbelio.webcam.Interop;
import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.SettingsKeys;

import java.util.List;

public final class PreviewSizeSetting extends CameraSettings.SettingHandler {

    @Override
    public void fillOptions(CameraSettings params, Context context, CameraSettings.Options target) {
        List<Size2> sizes = params.getPreviewSizes();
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
        // Null in audio-only mode; otherwise the text of getPreviewSize, which falls back to
        // pickBestSize when the stored size is not usable.
        if (isAudioOnly()) return null;
        Size2 size = params.getPreviewSize();
        return size.width + "x" + size.height;
    }

    @Override
    public boolean setValue(CameraSettings params, SettingsKeys.CameraParam param, String value) {
        // Only sizes that pass the preview filter can be chosen, matched by the exact
        // "WIDTHxHEIGHT" text.
        List<Size2> sizes = params.getPreviewSizes();
        for (int i = 0; i < sizes.size(); ++i) {
            Size2 size = sizes.get(i);
            String strSize = size.width + "x" + size.height;
            if (strSize.equals(value)) {
                params.store.put(0, Camera2Parameters.previewSize, size);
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
