/*
 * Final link of the camera-probing chain: it receives the result of opening the secondary camera
 * after the primary's state has been read. It hands both states to the configuration screen,
 * passing null in place of the secondary state when that open fails.
 */
package com.garbelio.webcam.configpages;

import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraHandle;

class ApplyStateCallback implements CameraFactory.CameraCallback {

	private final CameraOpenCallback openCallback;
	private final CameraConfiguration.CameraState state;

	ApplyStateCallback(CameraOpenCallback openCallback, CameraConfiguration.CameraState state) {
		this.openCallback = openCallback;
		this.state = state;
	}

	@Override
	public void onError(Exception e) {
		openCallback.configuration.updateScreen(state, null);
	}

	@Override
	public void onCameraOpened(CameraHandle camera) {
		CameraConfiguration configuration = openCallback.configuration;
		CameraConfiguration.CameraState state2 = configuration.readState(camera);
		configuration.updateScreen(state, state2);
	}
}
