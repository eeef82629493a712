/*
 * Dialog button listener with an empty handler, so choosing that button simply closes the dialog.
 */
package com.garbelio.uied;

import android.content.DialogInterface;

/**
 * Does nothing.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //			Do nothing
    }
}
