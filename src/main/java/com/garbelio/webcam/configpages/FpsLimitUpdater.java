/*
 * Refreshes the FPS limit summary from the value stored in Prefs.
 */
package com.garbelio.webcam.configpages;

import androidx.preference.EditTextPreference;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;

import java.text.DecimalFormat;

final class FpsLimitUpdater implements Runnable {
	private final int fpsLimit;
	private final EditTextPreference fpsPref;
	private final DecimalFormat format;

	FpsLimitUpdater(int fpsLimit, EditTextPreference fpsPref, DecimalFormat format) {
		super();
		this.fpsLimit = fpsLimit;
		this.fpsPref = fpsPref;
		this.format = format;
	}

	@Override
	public void run() {
		int fps = Prefs.getIntPref(IntPref.Fps);
		// A stored value below zero, or at or above the camera maximum, shows the no-limit text.
		// Otherwise thousandths are shown as frames; for example, 15000 with a maximum of 30000
		// shows "15".
		if (fps < 0 || fps >= fpsLimit) {
			fpsPref.setSummary(R.string.fps_no_limit);
		} else {
			fpsPref.setSummary(String.valueOf(format.format(fps/1000d)));
		}
	}
}
