/*
 * Value-change callback for the video orientation list. It stores the chosen position index rather
 * than newValue, so Rotation follows the label order, with 0 for the first label; the summary
 * shows the label.
 */
package com.garbelio.webcam.configpages;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.prefs.BasePrefsFragment;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;

final class OrientationListener implements BasePrefsFragment.ValueChangeCallback {
	@Override
	public void onValueChanged(Preference v, Object newValue, int index,
			String label, boolean cancelable) {
		ListPreference pref = (ListPreference)v;
		Integer val = (Integer)newValue;
		if (!cancelable) {
			Prefs.setIntPref(IntPref.Rotation, index);
		}
		pref.setSummary(label);
	}
}
