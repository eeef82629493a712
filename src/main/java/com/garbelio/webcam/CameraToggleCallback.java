package com.garbelio.webcam;

import com.garbelio.webcam.utils.CameraSettings;

public final class CameraToggleCallback implements CameraCore.CameraTask {
	public final CameraToggleClickListener parent;

	public CameraToggleCallback(CameraToggleClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run(CameraSettings settings) {
		String current = settings.getSettingValue(parent.context, parent.param);
		parent.rolling.endpointManager.setSetting(parent.param, current.equals(parent.first) ? parent.second : parent.first);
	}

	@Override
	public final CameraCore.Stoppable startTask() {
		return null;
	}
}
