/*
 * Builds the local server settings screen: a login dialog wrapped as a preference, a choice
 * between IPv4 and IPv6 as the primary address, and a misc category with the port and the public
 * camera checkbox. The login dialog's views are inflated once, and the same EditText instances are
 * handed to the OK listener and to the show listener, so both work on the fields the user sees.
 * The screen is assembled in code and only attached by setPreferenceScreen at the end.
 */
package com.garbelio.webcam.configpages;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.prefs.BasePrefsFragment;
import app.prefs.handlers.InvertedFlagsDialogClick;
import app.prefs.handlers.ItemFlagsDialogClick;
import app.prefs.handlers.Ipv6PrimaryChangeListener;
import app.prefs.handlers.LoginDialogOkListener;
import app.prefs.handlers.LoginFieldsFiller;
import app.prefs.handlers.NumericInputTypeSetter;
import app.prefs.handlers.PortChangeListener;

import com.garbelio.webcam.SettingsKeys;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.AlertDialogPreference;
import com.garbelio.webcam.utils.Prefs;
import options.ChoiceDialog;

public class LocalConfiguration extends BasePrefsFragment {

    @Override
    public final void buildScreen() {
        EditText usernameEdit;
        EditText passwordEdit;
        Button pwdFeatures;
        Button enabledFeatures;

        final Context ctx = getPrefContext();
        PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(ctx);

        //	Login dialog, built as an AlertDialog wrapped in an AlertDialogPreference
        LayoutInflater factory = LayoutInflater.from(ctx);
        // Inflated without a parent because the dialog, not a layout, hosts the view.
        final View textEntryView = factory.inflate(R.layout.alert_dialog_loginpw, null);
        usernameEdit = (EditText)textEntryView.findViewById(R.id.username_edit);
        passwordEdit = (EditText)textEntryView.findViewById(R.id.password_edit);
        pwdFeatures = (Button)textEntryView.findViewById(R.id.pwdfeatures_btn);
        enabledFeatures = (Button)textEntryView.findViewById(R.id.enabledfeatures_btn);

        //  Feature list buttons and behaviour
        ChoiceDialog fs = SettingsKeys.featureLockMap;
        // Feature names come from one column of the feature lock table, and the flag array has one
        // slot per row of that table.
        CharSequence[] fNames = fs.column(SettingsKeys.intSettingKey);
        final boolean[] enFeatures = new boolean[fs.size()];

        // Both buttons share one flag array rather than each holding its own.
        pwdFeatures.setOnClickListener(new ItemFlagsDialogClick(enFeatures, ctx, fNames));
        enabledFeatures.setOnClickListener(new InvertedFlagsDialogClick(enFeatures, ctx, fNames));

        //  The dialog
        AlertDialog dialog = new AlertDialog.Builder(ctx)
            .setTitle(R.string.login_password)
            .setView(textEntryView)
            .setPositiveButton(R.string.ok, new LoginDialogOkListener(usernameEdit, passwordEdit))
            .create();
        AlertDialogPreference loginPwdPref = new AlertDialogPreference(ctx, dialog);
        loginPwdPref.setTitle(R.string.login_password);
        loginPwdPref.setSummary(R.string.leave_blank_if_you_don_t_need_security);
        loginPwdPref.showListener = new LoginFieldsFiller(usernameEdit, passwordEdit);
        ps.addPreference(loginPwdPref);

        //  IPv6
        ps.addPreference(createListPreferenceFromArrays(R.string.addrf, -1, Prefs.getFlag(Prefs.BoolKey.Ipv6Primary), -1,
                new Boolean[]{false, true},
                new String[]{getString(R.string.ipv4), getString(R.string.ipv6)},
                new Ipv6PrimaryChangeListener()));

        PreferenceCategory pc;
        pc = new PreferenceCategory(ctx, null);
        pc.setTitle(R.string.misc);
        ps.addPreference(pc);

        //      Port
        EditTextPreference portEdt = new EditTextPreference(ctx, null);
        initPreference(portEdt);
        // The stored port fills both the edit text and the summary; the numeric input type is
        // applied when the edit field is bound.
        portEdt.setText(String.valueOf(Prefs.getInt(Prefs.IntPref.Port)));
        portEdt.setOnBindEditTextListener(new NumericInputTypeSetter());
        portEdt.setTitle(R.string.port);
        portEdt.setDialogTitle(R.string.port);
        portEdt.setDialogMessage(R.string.port_number_in_range_1024_65536);
        portEdt.setSummary(String.valueOf(Prefs.getInt(Prefs.IntPref.Port)));
        // The change listener receives the preference itself so it can act on it when a new port
        // is entered.
        portEdt.setOnPreferenceChangeListener(new PortChangeListener(portEdt));
        pc.addPreference(portEdt);

        pc.addPreference(createCheckBoxPreferenceSimple(Prefs.BoolKey.AllowPublic, false, R.string.this_is_a_public_camera, R.string.dont_warn_when_public_exposure_is_detected));

        setPreferenceScreen(ps);
    }
}
