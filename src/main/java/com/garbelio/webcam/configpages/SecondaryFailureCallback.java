/*
 * Last fallback of the probing chain, reached after both the configured primary and secondary
 * cameras failed to open; it handles the result of opening the first listed camera. If that camera
 * opens, its state is read and a non-cancelable dialog offers to make it the primary or to leave
 * the page. If it fails as well, ShowCameraBusyToast shows the same dialog with an empty state and
 * adds a busy toast.
 */
package com.garbelio.webcam.configpages;

import android.app.AlertDialog;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraHandle;

class SecondaryFailureCallback implements CameraFactory.CameraCallback {

	final SecondaryOpenCallback secondaryCallback;
	final String cameraId;

	SecondaryFailureCallback(SecondaryOpenCallback secondaryCallback,
			String cameraId) {
		this.secondaryCallback = secondaryCallback;
		this.cameraId = cameraId;
	}

	@Override
	public void onError(Exception e) {
		// Cannot even open default ?!
		CameraConfiguration configuration = this.secondaryCallback.openCallback.configuration;
		// The dialog and toast are built on the fragment's handler rather than directly in this
		// callback.
		configuration.handler.post(new ShowCameraBusyToast(this));
	}
	
	@Override
	public void onCameraOpened(CameraHandle handle) {
		CameraConfiguration.CameraState state = this.secondaryCallback.openCallback.configuration.readState(handle);
		this.showRetryDialog(state);
	}

	void showRetryDialog(final CameraConfiguration.CameraState state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(secondaryCallback.openCallback.context);
		builder.setMessage(R.string.cannot_open_configured_camera);
		builder.setNegativeButton(R.string.cancel, new CloseDialogListener(this));
		builder.setPositiveButton(R.string.ok, new ReplacePrimaryListener(this, state));
		// Not cancelable, so the user must choose one of the two buttons.
		builder.setCancelable(false);
		builder.show();
	}		
}
