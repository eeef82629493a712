/*
 * A dialog button listener that does nothing, for buttons that only need to close their dialog.
 */
package com.garbelio.webcam.configpages;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface arg0, int arg1)
	{
		// DO NOTHING
	}
}
