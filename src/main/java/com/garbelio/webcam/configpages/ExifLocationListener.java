/*
 * Value-change callback for the EXIF location list. A committed (non-cancelable) change stores the
 * chosen integer. In every case the summary is set to the label of the row at index, looked up in
 * the choices table, which replaces the label that was passed in.
 */
package com.garbelio.webcam.configpages;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.prefs.BasePrefsFragment;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;

import options.Choice;
import options.ChoiceDialog;

final class ExifLocationListener implements BasePrefsFragment.ValueChangeCallback {
	private final ChoiceDialog choices;
	private final Choice<Integer> valueChoice;

	ExifLocationListener(ChoiceDialog choices, Choice<Integer> valueChoice) {
		this.choices = choices;
		this.valueChoice = valueChoice;
	}

	@Override
	public void onValueChanged(Preference v, Object newValue, int index,
			String label, boolean cancelable) {
		ListPreference pref = (ListPreference)v;
		Integer val = (Integer)newValue;
		if (!cancelable) {
			Prefs.setIntPref(IntPref.PhotoStoreExifLocation, val);
		}
		label = choices.labelOf(index, valueChoice);
		pref.setSummary(label);
	}
}
