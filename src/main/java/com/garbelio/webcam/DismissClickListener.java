/*
 * Dialog button listener that just dismisses the dialog, whichever button was clicked.
 */
package com.garbelio.webcam;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
