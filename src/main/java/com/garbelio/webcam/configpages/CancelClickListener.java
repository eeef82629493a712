/*
 * Does nothing on click, so the negative button only closes the dialog.
 */
package com.garbelio.webcam.configpages;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
