/*
 * OK handler for the login dialog that saves both text fields under PrefKey.Login and
 * PrefKey.Password.
 */
package app.prefs.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.PrefKey;

public final class LoginDialogOkListener implements DialogInterface.OnClickListener {
    public final EditText loginField;
    public final EditText passwordField;

    public LoginDialogOkListener(EditText loginField, EditText passwordField) {
        this.loginField = loginField;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Both fields are saved as typed, with no trimming or checks, and the login is written
        // before the password.
        Prefs.setString(PrefKey.Login, loginField.getText().toString());
        Prefs.setString(PrefKey.Password, passwordField.getText().toString());
    }
}
