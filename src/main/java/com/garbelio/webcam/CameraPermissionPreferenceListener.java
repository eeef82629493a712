package com.garbelio.webcam;

import android.Manifest;

import androidx.preference.Preference;

/**
 * Requests camera permission, then navigates to camera configuration; a() always returns true.
 */
public final class CameraPermissionPreferenceListener implements Preference.d_2 {
    public final ConfigurationMain main;

    public CameraPermissionPreferenceListener(ConfigurationMain main) {
        this.main = main;
    }

    @Override
    public boolean a() {
        this.main.permissionHelper.request(this.main, new String[]{Manifest.permission.CAMERA}, new NavigateToCameraConfigRunnable(this));
        return true;
    }
}
