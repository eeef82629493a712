/*
 * Starts the camera-probing chain that reloadCameras opens on the default camera. On success, the
 * camera's state is read (which releases it) and the configured secondary camera is opened next
 * through ApplyStateCallback, which carries the first state. On failure, the secondary camera is
 * tried through SecondaryOpenCallback instead.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;

import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraHandle;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.PrefKey;

final class CameraOpenCallback implements CameraFactory.CameraCallback {

	final CameraConfiguration configuration;
	final Context context;

	CameraOpenCallback(CameraConfiguration configuration, Context context) {
		this.configuration = configuration;
		this.context = context;
	}

	@Override
	public void onError(Exception msg) {
		CameraFactory factory = new CameraFactory(context);
		final SecondaryOpenCallback next = new SecondaryOpenCallback(this);
		factory.callback = next;
		factory.openCamera(Prefs.getPrefString(PrefKey.SecondaryCamera));
	}

	@Override
	public void onCameraOpened(CameraHandle camera) {
		CameraFactory factory = new CameraFactory(context);
		final CameraConfiguration.CameraState state = configuration.readState(camera);
		final ApplyStateCallback next = new ApplyStateCallback(this, state);
		factory.callback = next;
		factory.openCamera(Prefs.getPrefString(PrefKey.SecondaryCamera));
	}
}
