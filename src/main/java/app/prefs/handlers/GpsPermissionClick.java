/*
 * Handles a click on the GPS preference. When fine location permission is already granted, it
 * flips the DisableGps flag and shows the new state in gpsPref's summary. Otherwise it asks for
 * the permission through the configuration's permissionRequester and leaves the flag unchanged.
 */
package app.prefs.handlers;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.garbelio.webcam.configpages.PermissionsConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;

public final class GpsPermissionClick implements Preference.OnPreferenceClickListener {
    public final PermissionsConfiguration configuration;
    public final Context context;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String permission = "android.permission.ACCESS_FINE_LOCATION";
        // The flag is toggled only after the permission is granted, so a click that triggers the
        // permission request does not change the setting.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            boolean isDisabled = Prefs.getBool(BoolKey.DisableGps);
            // isDisabled holds the old value. Starting from false, the flag becomes true and the
            // summary shows disabled; starting from true, it becomes false and the summary shows
            // enabled.
            Prefs.setBool(BoolKey.DisableGps, !isDisabled);

            if (!isDisabled) {
                this.configuration.gpsPref.setSummary(R.string.disabled);
            } else {
                this.configuration.gpsPref.setSummary(R.string.enabled);
            }
        } else {
            // A single-entry permission array is passed with a null third argument.
            this.configuration.permissionRequester.request(this.configuration, new String[]{ permission }, null);
        }

        // Returning false lets the preference carry on with its normal click handling.
        return false;
    }

    public GpsPermissionClick(PermissionsConfiguration configuration, Context context) {
        this.configuration = configuration;

        this.context = context;
    }
}
