/*
 * Callback handed to the storage permission request. It starts the script list activity with a
 * MAIN action intent, using the listener's stored context to resolve the class.
 */
package com.garbelio.webcam;

import android.content.Intent;

import com.garbelio.webcam.configpages.ScriptListConfiguration;

public final class OpenScriptListRunnable implements Runnable {

    public final StoragePermissionPreferenceListener owner;

    public OpenScriptListRunnable(StoragePermissionPreferenceListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.main.startActivity(new Intent().setAction("android.intent.action.MAIN").setClass(this.owner.context,
                ScriptListConfiguration.class));
    }

}
