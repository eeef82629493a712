package com.garbelio.uied;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import app.dict.DictOwner;

/** DialogPref whose check boxes edit boolean keys of a control's Dictionary. */
public class DictDialogPref extends DialogPref {

    /** Summary -1 gives none. A change is written to the dictionary and the control reads it back. */
    public CheckBoxPreference createCheckBoxPreference(int title, int summary, final DictOwner control,
            final String key) {
        CheckBoxPreference pref = new CheckBoxPreference(this);
        pref.setTitle(title);
        if (summary != -1)
            pref.setSummary(summary);
        pref.setPersistent(false);
        pref.setChecked(control.getDict().getBoolean(key, false));
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                control.getDict().putBoolean(key, (Boolean) newValue);
                control.onDictChanged(control.getDict());
                return true;
            }
        });
        return pref;
    }
}
