package handlers;

import androidx.preference.Preference;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.PrefKey;

/**
 * Forgets the stored ONVIF users and their role permissions.
 */
public final class ClearOnvifClick implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Prefs.setString(PrefKey.OnvifUsers, "");
        Prefs.setString(PrefKey.OnvifRolePermissions, "");
        return true;
    }
}
