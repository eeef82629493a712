/*
 * No-button handler that still runs onDone, if given, so the flow continues without changing
 * settings.
 */
package com.garbelio.webcam.configpages;

import android.content.DialogInterface;

public final class RunnableCancelListener implements DialogInterface.OnClickListener
{
	public final Runnable onDone;

	public RunnableCancelListener(Runnable r)
	{
		onDone = r;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1)
	{
		if (onDone != null)
			onDone.run();
	}
}
