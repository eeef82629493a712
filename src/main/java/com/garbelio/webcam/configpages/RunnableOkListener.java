/*
 * Dialog button handler that runs the given Runnable; the login dialog uses it to start validation
 * and login. onOk must be non-null.
 */
package com.garbelio.webcam.configpages;

import android.content.DialogInterface;

public final class RunnableOkListener implements DialogInterface.OnClickListener
{
	public final Runnable onOk;

	public RunnableOkListener(final Runnable validateAndLoginRunnable)
	{
		onOk = validateAndLoginRunnable;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1)
	{
		onOk.run();
	}
}
