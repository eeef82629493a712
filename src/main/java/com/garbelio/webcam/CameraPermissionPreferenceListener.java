package com.garbelio.webcam;

import android.Manifest;

import androidx.preference.Preference;

/**
 * Requests camera permission, then navigates to camera configuration; the click always counts as handled.
 */
public final class CameraPermissionPreferenceListener implements Preference.OnPreferenceClickListener {
    public final ConfigurationMain main;

    public CameraPermissionPreferenceListener(ConfigurationMain main) {
        this.main = main;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.main.permissionHelper.request(this.main, new String[]{Manifest.permission.CAMERA}, new NavigateToCameraConfigRunnable(this));
        return true;
    }
}
