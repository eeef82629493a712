package com.garbelio.webcam.utils;

import java.util.Collections;
import java.util.List;

import options.ChoiceDialog;

/**
 * The camera settings while no camera answers: ControlEndpoint reports them, and keeps a change
 * that arrives while the camera stops, through the stored preferences. Without a camera there
 * are no sizes, qualities or frame rates to offer, only the stored ones.
 */
public final class DeviceInfo extends CameraSettings {

    /** The settings every camera shares, with their stored values. */
    public DeviceInfo() {
        values = fieldTable = ChoiceDialog.create(null, new Object[0], SETTINGS_TABLE.keys);
        fieldTable.addRows(SETTINGS_TABLE.data);
        initialize();
        loadValues();
    }

    public void initDefaults() {
    }

    public List<Size2> getPreviewSizes() {
        return Collections.emptyList();
    }

    public List<Size2> getVideoSizes() {
        return Collections.emptyList();
    }

    public List<Integer> getQualityList() {
        return Collections.emptyList();
    }

    public List<Integer> getFpsList() {
        return Collections.emptyList();
    }

    public int getPreviewFps() {
        return Prefs.getInt(Prefs.IntPref.Fps);
    }

    public int getMaxFps() {
        return Prefs.getInt(Prefs.IntPref.Fps);
    }

    public Size2 getPreviewSize() {
        return Prefs.getSize(Prefs.FrameKind.Video);
    }

    public Size2 getVideoSize() {
        return Prefs.getSize(Prefs.FrameKind.Video);
    }

    public void setPreviewFps(int fps) {
        Prefs.setInt(Prefs.IntPref.Fps, fps);
    }

    public boolean setPreviewQuality(int quality) {
        Prefs.setInt(Prefs.IntPref.Quality, quality);
        return true;
    }

    public void attach(CameraHandle client) {
    }
}
