package com.garbelio.webcam;

import app.widget.RoundButton;
import com.garbelio.webcam.utils.CameraSettings;

public class FocusSync implements RecordingHandler {

	public boolean focusing;
	public final RoundButton focusView;

	@Override
	public boolean acceptFocusHoming(Object settings, SettingsKeys.CameraParam p) {						
		focusing = ((CameraSettings) settings).focusMode.focusing;

		return (p == null || p == SettingsKeys.CameraParam.FocusHoming);
	}

	@Override
	public void applyFocusing() {
		focusView.setFocusing(focusing);
	}

	public FocusSync(RoundButton fv) {
		focusing = false;
		focusView = fv;
	}
}
