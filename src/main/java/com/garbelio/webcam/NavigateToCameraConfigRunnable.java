/*
 * Callback handed to the camera permission request. It finds the NavController from the main
 * configuration fragment's view, which must be non-null at that point, and navigates to camera
 * configuration.
 */
package com.garbelio.webcam;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.garbelio.webcam.pro.R;

public final class NavigateToCameraConfigRunnable implements Runnable {

    public final CameraPermissionPreferenceListener owner;

    public NavigateToCameraConfigRunnable(CameraPermissionPreferenceListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        NavController navController = Navigation.findNavController(this.owner.main.getView());
        navController.navigate(R.id.action_configurationMain_to_cameraConfiguration);
    }

}
