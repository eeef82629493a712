/*
 * Runs on the fragment's handler after even the fallback camera failed to open. It shows the retry
 * dialog with an empty CameraState, which has no sizes, modes or defaults, along with a long
 * camera-busy toast. Pressing OK there stores the failed id as the primary camera and rebuilds
 * from that empty state.
 */
package com.garbelio.webcam.configpages;

import android.widget.Toast;

import com.garbelio.webcam.pro.R;

class ShowCameraBusyToast implements Runnable {

	private final SecondaryFailureCallback failureCallback;

	ShowCameraBusyToast(SecondaryFailureCallback sfc) {
		this.failureCallback = sfc;
	}

	@Override
	public void run() {
		CameraConfiguration configuration = failureCallback.secondaryCallback.openCallback.configuration;
		CameraConfiguration.CameraState state2 = configuration.new CameraState();
		failureCallback.showRetryDialog(state2);
		Toast.makeText(failureCallback.secondaryCallback.openCallback.context, 
				R.string.camera_is_used_by_another_app, Toast.LENGTH_LONG).show();
	}
}
