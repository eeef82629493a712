package com.garbelio.webcam;

import options.Choice;

import com.garbelio.webcam.utils.CameraSettings;

public final class CameraIncCallback implements CameraThread.CameraTask {
	public final CameraIncClickListener parent;

	public CameraIncCallback(CameraIncClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run(CameraSettings settings) {
		String current = settings.getDisplayValue(parent.context, parent.param);
		Choice valueKey = CameraSettings.OPTION_VALUES_KEY;
		int index = parent.choices.indexOf(current, valueKey);
		if (index == -1) index = 0;
		else index = index + parent.step;
		index = Math.max(index, 0);
		index = Math.min(index, parent.choices.rowCount() - 1);
		parent.rolling.endpointManager.setSetting(parent.param, (String) parent.choices.valueAt(index, valueKey));
	}

	@Override
	public final CameraThread.Stoppable startTask() {
		return null;
	}
}
