/*
 * Does nothing on click, because the dialog closes itself when either button is pressed.
 */
package app.prefs2;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
    

}
