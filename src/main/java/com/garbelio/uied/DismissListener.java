/*
 * Click listener that ignores the click, so the dialog button only closes the dialog.
 */
package com.garbelio.uied;

import android.content.DialogInterface;

/** Does nothing
 * 
 */
public final class DismissListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
	}
}
