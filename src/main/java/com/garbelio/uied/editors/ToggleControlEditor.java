/*
 * Lets the user pick the two values a toggle control alternates between. onCreate resolves the
 * host control and the option list by ParcelUtils ids and turns stored toggle_first and
 * toggle_second entries into indices. It builds two action preferences whose listeners receive
 * this editor. updateSummaries writes the current choice into the host's dict and shows each
 * value's label, so it must run after both preferences exist, and the dict reflects the indices
 * only once it has run.
 */
package com.garbelio.uied.editors;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Window;

import com.garbelio.uied.DictDialogPref;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CameraSettings;

import app.dict.Dictionary;
import app.dict.DictOwner;
import app.dict.ParcelUtils;

import java.util.AbstractMap;

import options.ChoiceDialog;

import ui.prefs.ToggleOptionOneListener;
import ui.prefs.ToggleOptionTwoListener;

public class ToggleControlEditor extends DictDialogPref
{
/**
 * Indices into possibleValues for the two toggle states, -1 until onCreate resolves them.
 */
public int firstIndex = -1, secondIndex = -1;
public PreferenceScreen firstPreference, secondPreference;
public ChoiceDialog possibleValues;
public DictOwner dictHost;

public String cameraSetting;


public final void updateSummaries ()
{
    // The host's dict is written in place, marking the control's action as a camera toggle of
    // cameraSetting between the two chosen entries.
    final AbstractMap m = (AbstractMap)dictHost.getDict();

    m.put("action", "camera_action");
    m.put("camera_action", "toggle");
    m.put("toggle_first", possibleValues.getValue(firstIndex, CameraSettings.OPTION_ENTRIES_KEY));
    m.put("toggle_second", possibleValues.getValue(secondIndex, CameraSettings.OPTION_ENTRIES_KEY));
    m.put("cam_setting", cameraSetting);

    firstPreference.setSummary((CharSequence)possibleValues.getValue(firstIndex, CameraSettings.OPTION_LABELS_KEY));
    secondPreference.setSummary((CharSequence)possibleValues.getValue(secondIndex, CameraSettings.OPTION_LABELS_KEY));
}

@Override
public void onCreate (final Bundle bundle)
{
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(bundle);

    this.dictHost = (DictOwner)ParcelUtils.get(this.getIntent().getIntExtra("dict_host", -1));

    this.possibleValues = (ChoiceDialog)ParcelUtils.get(this.getIntent().getIntExtra("possible_values", -1));
    final Dictionary d = (Dictionary)this.dictHost.getDict();

    // A missing key falls back to entries 0 and 1, and a stored value absent from the list also
    // gives index 0 or 1; a toggle_first no longer offered becomes 0.
    this.firstIndex = possibleValues.indexOf(d.getString("toggle_first", (String)possibleValues.getValue(0, CameraSettings.OPTION_ENTRIES_KEY)), CameraSettings.OPTION_ENTRIES_KEY);
    this.secondIndex = possibleValues.indexOf(d.getString("toggle_second", (String)possibleValues.getValue(1, CameraSettings.OPTION_ENTRIES_KEY)), CameraSettings.OPTION_ENTRIES_KEY);

    if (firstIndex < 0) {
        firstIndex = 0;
    }
    if (secondIndex < 0) {
        secondIndex = 1;
    }
    
    // getStringExtra yields null when the extra is absent, and that value is stored as
    // cam_setting.
    cameraSetting = getIntent().getStringExtra("camera_setting");
    final PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);


    firstPreference = this.createActionPreference(R.string.first_value, -1, new ToggleOptionOneListener(this, this));
    secondPreference = this.createActionPreference(R.string.second_value, -1, new ToggleOptionTwoListener(this, this));

    // Runs before the preferences are added and already writes the toggle keys into the dict, so
    // opening the editor alone updates it.
    this.updateSummaries();


    preferenceScreen.addPreference((Preference)firstPreference);
    preferenceScreen.addPreference((Preference)secondPreference);
    
    setPreferenceScreen(preferenceScreen);

    setContentView(R.layout.dialog_pref);
}
}
