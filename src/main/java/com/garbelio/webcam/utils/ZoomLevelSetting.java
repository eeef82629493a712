/*
 * Zoom setting handler built on getZoomRatios: options list its percentages, the current value is
 * the stored percentage, and setValue accepts only a percentage from that list and writes it to
 * Camera2Parameters.zoomValue, which applyParameters later turns into a crop region.
 */
package com.garbelio.webcam.utils;

import android.content.Context;

import com.garbelio.webcam.SettingsKeys;

import java.util.List;

/**
 * Handles the zoom level setting.
 * */
public final class ZoomLevelSetting extends CameraSettings.SettingHandler {

    @Override
    public void fillOptions(CameraSettings params, Context context, CameraSettings.Options target) {
        // Options are left unset when the camera offers one zoom value or none. Entries are
        // percentages, and labels show the factor, e.g. 150 as "1.5".
        if (params.getZoomRatios().size() > 1) {
            List<Integer> values = params.getZoomRatios();
            target.entries = new String[values.size()];
            target.values = new String[values.size()];
            target.labels = new String[values.size()];

            for (int i = 0; i < values.size(); ++i) {
                int val = values.get(i);
                target.entries[i] = Integer.toString(val);
                target.values[i] = Integer.toString(val);
                target.labels[i] = Double.toString(((double) val) / 100d);
            }
        }
    }

    @Override
    public String currentValue(CameraSettings params, Context context) {
        // Null in audio-only mode; otherwise the stored percentage, e.g. "100" when not zoomed.
        if (isAudioOnly()) return null;
        return Integer.toString(params.getZoom());
    }

    @Override
    public boolean setValue(CameraSettings p_params, SettingsKeys.CameraParam param, String value) {
        try {
            int zoom = Integer.parseInt(value);
            Camera2Parameters params = (Camera2Parameters) p_params;
            boolean found = false;
            for (int zooms : params.getZoomRatios()) {
                if (zooms == zoom) {found = true; break;}
            }

            if (found) {
                params.store.put(0, Camera2Parameters.zoomValue, zoom);
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }
}
