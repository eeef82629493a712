package com.garbelio.webcam.configpages;

import androidx.preference.PreferenceScreen;

import app.prefs.handlers.BasePreferenceFragment;
import handlers.ClearOnvifClick;
import handlers.OnvifUsersClick;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

/**
 * Implements the onvif-related features (many unimplemented yet)
 *
 */
public class OnvifConfiguration extends BasePreferenceFragment {

    @Override
    public final void buildScreen() {
        PreferenceScreen ps = o.a(m());
        // Off by default.
        ps.K(flagPreference(Prefs.BoolKey.OnvifEnabled, false, R.string.enable_onvif, -1));
        // Both actions carry the not_implemented_yet summary.
        ps.K(actionPreference(R.string.onvif_users, R.string.not_implemented_yet, new OnvifUsersClick()));
        ps.K(actionPreference(R.string.clear_onvif, R.string.not_implemented_yet, new ClearOnvifClick()));

        d(ps);
    }

}
