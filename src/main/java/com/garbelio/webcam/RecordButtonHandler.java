package com.garbelio.webcam;

import com.garbelio.webcam.utils.CameraSettings;

import app.widget.RoundButton;

/**
 * Mirrors the camera's video-recording flag onto a round button.
 */
public final class RecordButtonHandler implements RecordingHandler {

    public final RoundButton button;
    public boolean recording;

    public RecordButtonHandler(RoundButton button) {
        this.button = button;
    }

    @Override
    public boolean accepts(Object settings, SettingsKeys.CameraParam param) {
        this.recording = ((CameraSettings) settings).status.videoRecording;
        return param == null || param == SettingsKeys.CameraParam.VideoRecording;
    }

    @Override
    public void applyRecording() {
        this.button.setVideoRecording(this.recording);
    }

}
