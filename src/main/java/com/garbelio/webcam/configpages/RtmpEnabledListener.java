package com.garbelio.webcam.configpages;

import android.widget.CompoundButton;

import com.garbelio.webcam.utils.Prefs;

/**
 * Saves the enable switch to the RtmpPushEnabled preference on every toggle, with no other effect.
 */
public final class RtmpEnabledListener implements CompoundButton.OnCheckedChangeListener {
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Prefs.putBoolean(Prefs.BoolKey.RtmpPushEnabled, isChecked);
	}
}
