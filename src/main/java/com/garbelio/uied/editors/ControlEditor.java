/*
 * Builds a title-less preference dialog that edits one control's dictionary. The control and
 * camera settings are looked up through ParcelUtils by int ids the intent carries. An action
 * picker and a drawer direction list are always added. Text controls also get a caption picker,
 * FlipButton an aspect list, and RoundButton or other controls get their own checkboxes. The
 * control must resolve, since its dict is read without a null check.
 */
package com.garbelio.uied.editors;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.widget.TextView;

import androidx.navigation.s_2;

import app.prefs.ActionPickerRunnable;
import app.prefs.RunnablePreferenceClickListener;
import actions.SelectCaptionListener;
import app.widget.FlipButton;
import app.widget.RoundButton;

import com.garbelio.uied.DictDialogPref;
import com.garbelio.webcam.pro.R;

import app.dict.Dictionary;
import app.dict.DictOwner;
import app.dict.ParcelUtils;

import options.Choice;
import options.ChoiceDialog;

import ui.prefs.AspectChangeListener;
import ui.prefs.DrawerChangeListener;

public class ControlEditor extends DictDialogPref
{
public ChoiceDialog cameraSettings;
public Dictionary dict;
public DictOwner control;

public void onCreate (final Bundle savedInstanceState)
{
    // Window features must be requested before any content is set, so this comes before
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(savedInstanceState);

    PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);


    // The intent is read only when no control is assigned yet, so an assigned control and its dict
    // are kept as they are.
    if (this.control == null)
    {
        this.control = (DictOwner)ParcelUtils.get(getIntent().getIntExtra("control_object", -1));
        this.dict = this.control.getDict();

        this.control.applyDict(this.dict);
    }

    this.cameraSettings = (ChoiceDialog)ParcelUtils.get(getIntent().getIntExtra("camera_settings", -1));


    // An intent control_type of 1 maps to 2 for the action picker; any other value, including the
    // missing default -1, maps to 1.
    final int type = getIntent().getIntExtra("control_type", -1) == 1 ? 2 : 1;

    {
        PreferenceScreen subScreen = getPreferenceManager().createPreferenceScreen(this);


        final ActionPickerRunnable ar = new ActionPickerRunnable(this, (DictOwner)control, cameraSettings, type);

        subScreen.setTitle(R.string.action);
        subScreen.setOnPreferenceClickListener(new RunnablePreferenceClickListener(ar));

        preferenceScreen.addPreference(subScreen);
    }


    // Caption editing is offered only when the control object itself is a TextView.
    if (this.control instanceof TextView)
    {
        PreferenceScreen subScreen = getPreferenceManager().createPreferenceScreen(this);

        Dictionary d = this.control.getDict();
        subScreen.setTitle(R.string.select_caption);
        subScreen.setOnPreferenceClickListener(new SelectCaptionListener(this, this, d, this.control, cameraSettings));

        preferenceScreen.addPreference(subScreen);
    }


    if (this.control instanceof FlipButton)
    {
        final Choice sizeChoice = s_2.d();
        final Choice valueChoice = s_2.c();

        // Labels and int values alternate in the array; the list shows the labels and stores the
        // int paired with the chosen one, with 11 used when the dict has no "aspect".
        ChoiceDialog aspectChoices = ChoiceDialog.create(this,
                new Object[] { R.string.aspect_11, 11, R.string.aspect_21, 21, R.string.aspect_31, 31, R.string.aspect_41, 41, R.string.aspect_12, 12, R.string.aspect_13, 13, R.string.aspect_14, 14 },
                new Choice[] { sizeChoice, valueChoice });

        preferenceScreen.addPreference(createListPreference(R.string.aspect_ratio, dict.getInt("aspect", 11), (Integer[])aspectChoices.getValues(valueChoice), aspectChoices.getLabels(sizeChoice), new AspectChangeListener(this)));
    }

    // A RoundButton gets the always-show checkbox only when its btn_type is "focus"; any other
    // control gets checkboxes bound to "flipped" and "vertical".
    if (control instanceof RoundButton) {
        Object btnType = dict.get("btn_type");
        if ("focus".equals(btnType)) {
            preferenceScreen.addPreference(createCheckBoxPreference(R.string.always_show, -1, this.control, "show_circle"));
        }
    } else {
        preferenceScreen.addPreference(createCheckBoxPreference(R.string.flip_control, -1, control, "flipped"));
        preferenceScreen.addPreference(createCheckBoxPreference(R.string.control_vertical, R.string.vertical_orientation, control, "vertical"));
    }
    
    final Choice sizeChoice = s_2.d();
    final Choice valueChoice = s_2.e();

    // The drawer list stores string values, with "none" used when the dict lacks "drawer".
    ChoiceDialog drawerChoices = ChoiceDialog.create(this,
            new Object[] { R.string.no_direction, "none", R.string.top, "top", R.string.bottom, "bottom", R.string.left, "left", R.string.right, "right" },
            new Choice[] { sizeChoice, valueChoice });

    preferenceScreen.addPreference(createListPreference(R.string.drawer_direction, dict.getString("drawer", "none"), (String[])drawerChoices.getValues(valueChoice), drawerChoices.getLabels(sizeChoice), new DrawerChangeListener(this)));




    setPreferenceScreen(preferenceScreen);

    setContentView(R.layout.dialog_pref);
}
}
