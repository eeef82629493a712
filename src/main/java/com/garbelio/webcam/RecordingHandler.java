package com.garbelio.webcam;

/**
 * A control on the running screen that follows the camera settings: update reads what it shows
 * from the settings (a null param means every setting changed) and says whether it changed;
 * refresh then shows it, on the UI thread.
 */
public interface RecordingHandler {

    boolean update(Object settings, SettingsKeys.CameraParam param);

    void refresh();
}
