/*
 * Does nothing on click; the ready-to-stream dialog's OK button only needs to close it.
 */
package com.garbelio.webcam.configpages;

import android.content.DialogInterface;

public final class ReadyDialogOkListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// DO NOTHING
	}
}
