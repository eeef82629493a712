package com.garbelio.webcam;

import app.widget.RoundButton;
import com.garbelio.webcam.utils.CameraSettings;

public class FocusSync implements RecordingHandler {

	public boolean focusing;
	public final RoundButton focusView;

	@Override
	public boolean update(Object settings, SettingsKeys.CameraParam p) {						
		focusing = ((CameraSettings) settings).flags.focusHoming;

		return (p == null || p == SettingsKeys.CameraParam.FocusHoming);
	}

	@Override
	public void refresh() {
		focusView.setFocusing(focusing);
	}

	public FocusSync(RoundButton fv) {
		focusing = false;
		focusView = fv;
	}
}
