/*
 * Dialog button handler that wipes the stored key pair by setting both private and public key
 * preferences to empty strings.
 */
package app.dropbox;

import android.content.DialogInterface;

import app.prefs2.SecretPrefs;

public final class ClearKeysClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SecretPrefs.PRIVATE_KEY.set("");
        SecretPrefs.PUBLIC_KEY.set("");
    }
}
