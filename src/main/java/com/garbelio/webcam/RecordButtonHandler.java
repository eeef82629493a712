/*
 * Keeps a round button's recording state in step with the settings. update caches whether
 * recording is active and returns true only for whole-settings updates (null param) or
 * VideoRecording changes. refresh then shows the cached state on the button.
 */
package com.garbelio.webcam;

import com.garbelio.webcam.utils.CameraSettings;

import app.widget.RoundButton;

public final class RecordButtonHandler implements RecordingHandler {

    public final RoundButton button;
    public boolean recording;

    public RecordButtonHandler(RoundButton button) {
        this.button = button;
    }

    @Override
    public boolean update(Object settings, SettingsKeys.CameraParam param) {
        this.recording = ((CameraSettings) settings).recording.active;
        return param == null || param == SettingsKeys.CameraParam.VideoRecording;
    }

    @Override
    public void refresh() {
        this.button.setVideoRecording(this.recording);
    }

}
