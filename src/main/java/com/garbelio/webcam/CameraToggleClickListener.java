package com.garbelio.webcam;

import android.content.Context;
import android.view.View;

import com.garbelio.webcam.SettingsKeys.CameraParam;

public final class CameraToggleClickListener implements View.OnClickListener
{
	public final Rolling rolling;
	public final Context context;
	public final CameraParam param;
	public final String first, second;

	public CameraToggleClickListener(Rolling rolling, Context context, CameraParam param, String val1, String val2) {
		this.rolling = rolling;
		this.context = context;
		this.param = param;
		this.first = val1;
		this.second = val2;
	}

	@Override
	public final void onClick(View p1) {
		rolling.endpointManager.invokeAsync(new CameraToggleCallback(this));
	}
}
