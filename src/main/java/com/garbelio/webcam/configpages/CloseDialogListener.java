/*
 * Negative-button handler of the retry dialog shown by SecondaryFailureCallback. It walks the
 * callback chain back to the configuration fragment and navigates up from its view, leaving the
 * page without changing any camera preference.
 */
package com.garbelio.webcam.configpages;

import android.content.DialogInterface;
import android.view.View;

import androidx.navigation.Navigation;

class CloseDialogListener implements DialogInterface.OnClickListener {
	private final SecondaryFailureCallback failureCallback;

	CloseDialogListener(SecondaryFailureCallback failureCallback) {
		this.failureCallback = failureCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CameraConfiguration configuration = failureCallback.secondaryCallback.openCallback.configuration;
		View view = configuration.getView();
		Navigation.findNavController(view).navigateUp();
	}
}
