package com.garbelio.webcam;

import android.view.View;

public final class ActionRunnable implements Runnable
{
	public final View.OnClickListener listener;

	public ActionRunnable(View.OnClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		listener.onClick(null);
	}
}
