package com.garbelio.webcam;

import com.garbelio.webcam.utils.CameraSettings;

public final class CameraToggleCallback implements CameraThread.CameraTask {
	public final CameraToggleClickListener parent;

	public CameraToggleCallback(CameraToggleClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run(CameraSettings settings) {
		String current = settings.getDisplayValue(parent.context, parent.param);
		parent.rolling.endpointManager.setSetting(parent.param, current.equals(parent.first) ? parent.second : parent.first);
	}

	@Override
	public final CameraThread.Stoppable startTask() {
		return null;
	}
}
