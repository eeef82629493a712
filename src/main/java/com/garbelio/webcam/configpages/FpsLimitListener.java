/*
 * Parses the typed frame-rate limit, stores it and refreshes the summary.
 */
package com.garbelio.webcam.configpages;

import androidx.preference.Preference;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;

final class FpsLimitListener implements Preference.OnPreferenceChangeListener {
	private final Runnable updater;

	FpsLimitListener(Runnable updater) {
		super();
		this.updater = updater;
	}

	@Override
	public boolean onPreferenceChange(Preference v, Object newValue) {
		try {
			double fpsLimitValue = Double.valueOf((String)newValue);
			// The value is clamped to at least 0.1 and stored in thousandths, so "29.97" becomes
			// 29970 and "0" becomes 100. Any parse failure returns false, and the preference keeps
			// its old text.
			fpsLimitValue = Math.max(0.1, fpsLimitValue);
			
			int fpsLimit2 = (int)(fpsLimitValue * 1000);
			
			Prefs.setIntPref(IntPref.Fps, fpsLimit2);
			
			updater.run();
			
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
