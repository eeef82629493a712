package com.garbelio.webcam;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceScreen;

import app.prefs.BasePrefsFragment;
import app.prefs.NavigateClickListener;
import app.prefs.StartActivityClickListener;

import com.garbelio.uied.UiEditor;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.PermissionRequester;

/**
 * The navigation graph's start destination: one entry per settings page, one for the plug-in
 * list and one for the custom interface editor. The camera page and the plug-in list ask for
 * their permission first.
 */
public class ConfigurationMain extends BasePrefsFragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    public PermissionRequester permissionHelper = new PermissionRequester(98);

    @Override
    public final void createPreferences() {
        Context context = getPrefContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        screen.addPreference(createPreferenceScreen(R.string.camera_configuration, -1, new CameraPermissionPreferenceListener(this)));
        int[][] pages = {
                {R.string.local_broadcasting, R.id.localConfiguration},
                {R.string.motion_detection_settings, R.id.motionDetection},
                {R.string.overlay_title, R.id.overlayConfiguration},
                {R.string.power_management, R.id.powerConfiguration},
                {R.string.optional_permissions, R.id.permissionsConfiguration},
                {R.string.push_configuration, R.id.pushConfiguration},
                {R.string.sensors, R.id.sensorConfiguration},
                {R.string.onvif, R.id.onvifConfiguration},
                {R.string.cloud_streaming, R.id.cloudStreamingConfiguration}};
        for (int[] page : pages)
            screen.addPreference(createPreferenceScreen(page[0], -1, new NavigateClickListener(this, page[1])));
        screen.addPreference(createPreferenceScreen(R.string.plugins, -1, new StoragePermissionPreferenceListener(this, context)));
        screen.addPreference(createPreferenceScreen(R.string.custom_interface, -1, new StartActivityClickListener(this, new Intent(context, UiEditor.class))));
        setPreferenceScreen(screen);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * ConfigurationClickListener's callback: starts the server from the hosting activity. No code
     * in the tree builds that dialog, so what it confirms is not known.
     */
    public final void onDialogConfirmed(Context context) {
        ((Configuration) context).startServer();
    }
}
