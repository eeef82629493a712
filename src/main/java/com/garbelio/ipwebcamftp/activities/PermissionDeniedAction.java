/*
 * Runs as the pending denied action given to the permission helper: shows "Permission denied" in
 * the shared status view and reveals the retry button.
 */
package com.garbelio.ipwebcamftp.activities;

import android.view.View;

import com.garbelio.webcam.utils.PermissionHelper;

public final class PermissionDeniedAction implements Runnable, PermissionHelper.PermissionAction {
	@Override public final void run() {
		SdCardFileworksAuth.statusView.setText("Permission denied");
		SdCardFileworksAuth.retryButton.setVisibility(View.VISIBLE);
	}
}
