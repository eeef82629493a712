/*
 * Value-change callback for the exposure compensation list. A committed change stores the chosen
 * integer step, and the summary always shows the incoming label, for example "-1" when that step
 * is picked.
 */
package com.garbelio.webcam.configpages;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.prefs.BasePrefsFragment;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;

final class ExposureCompensationListener implements BasePrefsFragment.ValueChangeCallback {

	@Override
	public void onValueChanged(Preference v, Object newValue, int index,
			String label, boolean cancelable) {
		ListPreference pref = (ListPreference)v;
		Integer val = (Integer)newValue;
		if (!cancelable) {
			Prefs.setIntPref(IntPref.ExposureCompensation, val);
		}
		pref.setSummary(label);
	}
}
