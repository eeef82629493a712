package com.garbelio.webcam;

import android.Manifest;
import android.content.Context;

import androidx.preference.Preference;

/**
 * Requests write-storage permission, then opens the script list; the click always counts as handled.
 */
public final class StoragePermissionPreferenceListener implements Preference.OnPreferenceClickListener {
    /**
     * Context the OpenScriptListRunnable uses to resolve the script list activity class.
     */
    public final Context context;
    public final ConfigurationMain main;

    public StoragePermissionPreferenceListener(ConfigurationMain main, Context context) {
        this.main = main;
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The script list opens only through the permission helper's callback, never directly from
        // this click.
        this.main.permissionHelper.request(this.main, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new OpenScriptListRunnable(this));
        return true;
    }
}
