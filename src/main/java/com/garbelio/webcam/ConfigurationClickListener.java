/*
 * Dialog button listener that passes a click on any button to the configuration screen's
 * onDialogConfirmed, together with the context captured at construction.
 */
package com.garbelio.webcam;

import android.content.Context;
import android.content.DialogInterface;

public final class ConfigurationClickListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final ConfigurationMain main;

    public ConfigurationClickListener(ConfigurationMain main, Context context) {
        this.main = main;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.main.onDialogConfirmed(this.context);
    }

}
