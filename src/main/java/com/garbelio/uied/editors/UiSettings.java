/*
 * Builds the title-less settings dialog for the interface editor: a list choosing the default or
 * customized interface, plus save, copy-to-clipboard and tutorial actions. The UiEditor is fetched
 * from ParcelUtils by the "uied" id in the intent. The save, copy and help listeners receive this
 * activity, and the interface choice is read from Prefs.
 */
package com.garbelio.uied.editors;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.view.Window;

import androidx.navigation.s_2;

import com.garbelio.uied.DialogPref;
import com.garbelio.uied.UiEditor;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

import app.dict.ParcelUtils;

import options.Choice;
import options.ChoiceDialog;

import ui.prefs.CopyInterfaceListener;
import ui.prefs.OpenHelpListener;
import ui.prefs.SaveInterfaceListener;
import ui.prefs.UseCustomInterfaceListener;

public class UiSettings extends DialogPref
{
public UiEditor uiEditor;

@Override
public void onCreate (final Bundle bundle)
{
    // Window features must be requested before content is set, so this precedes super.onCreate and
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(bundle);

    this.uiEditor = (UiEditor)ParcelUtils.get(this.getIntent().getIntExtra("uied", -1));


    final PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);


    final Choice sizeChoice = s_2.d();

    final ChoiceDialog captureTypeChoices = ChoiceDialog.create(this,
            new Object[] { R.string.use_default_ui, R.string.use_customized_ui },
            new Choice[] { sizeChoice });

    // Values false and true follow the label order, so the default label means false; the current
    // value comes from the UseCustomInterface preference.
    preferenceScreen.addPreference(createListPreference(R.string.active_ui, Prefs.getBoolean(Prefs.BoolKey.UseCustomInterface), new Boolean[] { false, true }, captureTypeChoices.getLabels(sizeChoice), new UseCustomInterfaceListener()));

    preferenceScreen.addPreference(createActionPreference(R.string.save_ui, -1, new SaveInterfaceListener(this)));
    preferenceScreen.addPreference(createActionPreference(R.string.copy_to_clipboard, R.string.copy_ui_to_clipboard, new CopyInterfaceListener(this)));
    preferenceScreen.addPreference(createActionPreference(R.string.watch_tutorial, -1, new OpenHelpListener(this)));


    setPreferenceScreen(preferenceScreen);

    setContentView(R.layout.dialog_pref);
}
}
