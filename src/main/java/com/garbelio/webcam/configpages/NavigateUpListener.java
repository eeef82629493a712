/*
 * Negative-button handler of the dialog shown by SecondaryOpenCallback. It navigates up from the
 * configuration fragment's view, leaving the page with the camera preferences unchanged.
 */
package com.garbelio.webcam.configpages;

import android.content.DialogInterface;
import android.view.View;

import androidx.navigation.Navigation;

class NavigateUpListener implements DialogInterface.OnClickListener {
	private final SecondaryOpenCallback secondaryCallback;

	NavigateUpListener(SecondaryOpenCallback secondaryCallback) {
		this.secondaryCallback = secondaryCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		View v = secondaryCallback.openCallback.configuration.getView();
		Navigation.findNavController(v).navigateUp();
	}
}
