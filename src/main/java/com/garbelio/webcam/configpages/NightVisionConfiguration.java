/*
 * Builds the night vision screen: an enable checkbox, the averaging steps, and a decimal gain
 * stored as a string preference. The gain edit text is checked by a DoubleValidator, which
 * receives the same ExposureGainBinder that is run once here with the stored gain.
 */
package com.garbelio.webcam.configpages;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceScreen;

import app.prefs.DecimalInputType;
import app.prefs.DoubleValidator;
import app.prefs.BasePrefsFragment;
import handlers.ExposureGainBinder;
import handlers.ExposureStepsChangeListener;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

public class NightVisionConfiguration extends BasePrefsFragment {

    @Override
    public final void buildScreen() {
        PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(getPrefContext());
        ps.addPreference(createCheckBoxPreferenceSimple(Prefs.BoolKey.ApplyExposure, false, R.string.enable_night_vision, R.string.enable_night_vision_desc));
        ps.addPreference(createEditTextPreference(R.string.night_vision_average, R.string.night_vision_average_edit, Prefs.IntPref.ExposureSteps, new ExposureStepsChangeListener(this)));
        Prefs.PrefKey pk = Prefs.PrefKey.ExposureGain;
        ExposureGainBinder kBinder = new ExposureGainBinder(this);
        EditTextPreference portEdt = new EditTextPreference(getPrefContext(), null);
        initPreference(portEdt);
        portEdt.setOnBindEditTextListener(new DecimalInputType());
        double value;
        // A stored gain that does not parse as a number falls back to 1.0, so "abc" shows as
        // "1.0".
        try{
            value = Double.parseDouble(Prefs.getString(pk));
        }
        catch(NumberFormatException e){
            value = 1.0;
        }
        portEdt.setText(String.valueOf(value));
        portEdt.setTitle(R.string.night_vision_gain);
        portEdt.setDialogTitle(R.string.night_vision_gain);
        portEdt.setDialogMessage(R.string.night_vision_gain_edit);
        portEdt.setOnPreferenceChangeListener(new DoubleValidator(kBinder));
        try{
            value = Double.parseDouble(Prefs.getString(pk));
        }
        catch(NumberFormatException e){
            value = 1.0;
        }
        // Runs the binder with the current gain before the preference is added, passing -1 and an
        // empty string for the other arguments.
        kBinder.onValueChanged(portEdt, value, -1, "", true);
        ps.addPreference(portEdt);

        setPreferenceScreen(ps);
    }
}
