/*
 * Gives the FPS limit editor a numeric keyboard that also accepts a decimal point, so values such
 * as 29.97 can be typed.
 */
package com.garbelio.webcam.configpages;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

final class NumberInputTypeInitializer implements EditTextPreference.OnBindEditTextListener {
	@Override
	public void onBindEditText(EditText et) {
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL);				
	}
}
