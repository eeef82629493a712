/*
 * OK-button handler of the dialog from SecondaryOpenCallback. It copies the secondary camera id
 * into the primary slot, leaving the secondary as it is, so both preferences then hold the same
 * id. It then rebuilds the page from the secondary camera's state alone.
 */
package com.garbelio.webcam.configpages;

import android.content.DialogInterface;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.PrefKey;

class UseSecondaryListener implements DialogInterface.OnClickListener {
	private final SecondaryOpenCallback secondaryCallback;
	private final CameraConfiguration.CameraState state;

	UseSecondaryListener(SecondaryOpenCallback secondaryCallback,
			CameraConfiguration.CameraState state) {
		this.secondaryCallback = secondaryCallback;
		this.state = state;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Prefs.setPrefString(PrefKey.PrimaryCamera, Prefs.getPrefString(PrefKey.SecondaryCamera));
		secondaryCallback.openCallback.configuration.updateScreen(state, null);
	}
}
