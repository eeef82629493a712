/*
 * Handles the result of opening the configured secondary camera after the primary has failed. If
 * the secondary opens, its state is read and a dialog offers to use it as the primary
 * (UseSecondaryListener) or to leave the page (NavigateUpListener). If the secondary fails too,
 * the first camera in the factory's list is tried through SecondaryFailureCallback.
 */
package com.garbelio.webcam.configpages;

import android.app.AlertDialog;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraHandle;

import options.ChoiceDialog;

class SecondaryOpenCallback implements CameraFactory.CameraCallback {

	final CameraOpenCallback openCallback;

	SecondaryOpenCallback(CameraOpenCallback openCallback) {
		this.openCallback = openCallback;
	}

	@Override
	public void onError(Exception e) {
		// Check if camera 0 is available
		CameraFactory factory = new CameraFactory(openCallback.context);

		ChoiceDialog xdialog = new CameraFactory(
				this.openCallback.context).buildCameraOptions();
		// With no cameras listed, the literal "primary" is tried; otherwise the id in row 0 is
		// used. Either way, the same id goes to SecondaryFailureCallback so that
		// ReplacePrimaryListener can store it.
		String primCam = xdialog.size() < 1? "primary" : (String) xdialog.get(0, CameraFactory.cameraIdKey);
		
		final SecondaryFailureCallback next = new SecondaryFailureCallback(this, primCam);
		factory.callback = next;
		factory.openCamera(primCam);
	}

	@Override
	public void onCameraOpened(CameraHandle camera) {
		final CameraConfiguration.CameraState state3 = this.openCallback.configuration.readState(camera);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(openCallback.context);
		builder.setMessage(R.string.cannot_open_configured_camera);
		
		builder.setNegativeButton(R.string.cancel, new NavigateUpListener(this));
		builder.setPositiveButton(R.string.ok, new UseSecondaryListener(this, state3));
		// Not cancelable, so either the secondary camera is adopted or the page is left.
		builder.setCancelable(false);
		builder.show();
	}
}
