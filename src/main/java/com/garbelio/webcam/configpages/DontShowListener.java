/*
 * Stores the inverse of a checkbox in the ShowBeware flag, so checking "don't show" turns the
 * warning off.
 */
package com.garbelio.webcam.configpages;

import android.widget.CompoundButton;

import com.garbelio.webcam.utils.Prefs;

public final class DontShowListener implements CompoundButton.OnCheckedChangeListener{

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Prefs.setFlag(Prefs.BoolKey.ShowBeware, !isChecked);
    }
}
