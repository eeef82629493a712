/*
 * Dialog button listener that runs Rolling's handleAction with the index fixed at construction,
 * whichever button was pressed.
 */
package com.garbelio.webcam;

import android.content.DialogInterface;

public final class RollingIndexClickListener implements DialogInterface.OnClickListener {

    public final int index;
    public final Rolling rolling;

    public RollingIndexClickListener(Rolling rolling, int index) {
        this.rolling = rolling;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.rolling.handleAction(this.index);
    }

}
