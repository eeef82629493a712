/*
 * OK-button handler of the retry dialog from SecondaryFailureCallback. It makes the fallback
 * camera, whose id is held in the failure callback's cameraId, the primary camera. It then
 * rebuilds the page from that camera's state alone, with no secondary state.
 */
package com.garbelio.webcam.configpages;

import android.content.DialogInterface;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.PrefKey;

class ReplacePrimaryListener implements DialogInterface.OnClickListener {
	private final SecondaryFailureCallback failureCallback;
	private final CameraConfiguration.CameraState state;

	ReplacePrimaryListener(SecondaryFailureCallback failureCallback,
			CameraConfiguration.CameraState state) {
		this.failureCallback = failureCallback;
		this.state = state;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Prefs.setPrefString(PrefKey.PrimaryCamera, failureCallback.cameraId);
		CameraConfiguration configuration = this.failureCallback.secondaryCallback.openCallback.configuration;
		configuration.updateScreen(state, null);
	}
}
