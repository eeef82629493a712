package com.garbelio.webcam;

import android.content.Context;
import android.view.View;

import options.ChoiceDialog;

import com.garbelio.webcam.SettingsKeys.CameraParam;

public final class CameraIncClickListener implements View.OnClickListener
{
	public final Rolling rolling;
	public final Context context;
	public final CameraParam param;
	public final ChoiceDialog choices;
	public final int step;

	public CameraIncClickListener(Rolling rolling, Context context, CameraParam param, ChoiceDialog options, int inc) {
		this.rolling = rolling;
		this.context = context;
		this.param = param;
		this.choices = options;
		this.step = inc;
	}

	@Override
	public final void onClick(View p1) {
		rolling.endpointManager.invokeAsync(new CameraIncCallback(this));
	}
}
