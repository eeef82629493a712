/*
 * On a preference click, fills the login and password fields from the stored values before the
 * dialog is used, so editing starts from the current settings.
 */
package app.prefs.handlers;

import android.widget.EditText;

import androidx.preference.Preference;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.PrefKey;

public final class LoginFieldsFiller implements Preference.OnPreferenceClickListener {
    public final EditText loginField;
    public final EditText passwordField;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        loginField.setText(Prefs.getString(PrefKey.Login));
        passwordField.setText(Prefs.getString(PrefKey.Password));
        // Returning false lets the preference's normal click handling go on after the fields are
        // filled.
        return false;
    }

    public LoginFieldsFiller(EditText loginField, EditText passwordField) {
        this.loginField = loginField;
        this.passwordField = passwordField;
    }
}
