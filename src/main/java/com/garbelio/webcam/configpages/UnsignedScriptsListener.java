/*
 * Stores the inverse of the checkbox, so checked, meaning signed only, saves RunUnsignedScripts as
 * false.
 */
package com.garbelio.webcam.configpages;

import android.widget.CompoundButton;

import com.garbelio.webcam.utils.Prefs;

public final class UnsignedScriptsListener implements CompoundButton.OnCheckedChangeListener {
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Prefs.putBoolean(Prefs.BoolKey.RunUnsignedScripts, !isChecked);
	}
}
