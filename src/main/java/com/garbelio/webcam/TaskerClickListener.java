package com.garbelio.webcam;

import android.view.View;

public final class TaskerClickListener implements View.OnClickListener
{

	public final String action;

	public TaskerClickListener(String action)
	{
		this.action = action;
	}

	@Override
	public final void onClick(View p1)
	{
		TaskerReceiver.reportEvent(action);
	}
}
