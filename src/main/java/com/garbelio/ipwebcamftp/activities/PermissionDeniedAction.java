package com.garbelio.ipwebcamftp.activities;

import android.view.View;

/**
 * Run when storage permission is refused: reports it and shows the retry button again.
 */
public final class PermissionDeniedAction implements Runnable {
	@Override public final void run() {
		SdCardFileworksAuth.statusView.setText("Permission denied");
		SdCardFileworksAuth.retryButton.setVisibility(View.VISIBLE);
	}
}
