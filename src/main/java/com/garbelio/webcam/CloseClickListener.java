package com.garbelio.webcam;

import android.content.DialogInterface;

public final class CloseClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface p1, int p2)
	{

	}
}
