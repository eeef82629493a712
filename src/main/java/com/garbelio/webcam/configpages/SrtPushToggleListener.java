package com.garbelio.webcam.configpages;

import android.widget.CompoundButton;

import com.garbelio.webcam.utils.Prefs;

/**
 * Saves the SRT push switch on every toggle; nothing else reacts to the change here.
 */
public final class SrtPushToggleListener implements CompoundButton.OnCheckedChangeListener
{

	/**
	 * Called when the checked state of a compound button has changed.
	 *
	 * @param buttonView The compound button view whose state has changed.
	 * @param isChecked  The new checked state of buttonView.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		Prefs.putBoolean(Prefs.BoolKey.SrtPushEnabled, isChecked);
	}
}
