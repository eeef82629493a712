/*
 * Builds a settings screen with an ONVIF enable checkbox and two entries, one for users and one
 * for clearing. Both entries have summaries that read not implemented yet, and their clicks go to
 * OnvifUsersClick and ClearOnvifClick.
 */
package com.garbelio.webcam.configpages;

import androidx.preference.PreferenceScreen;

import app.prefs.BasePrefsFragment;
import handlers.ClearOnvifClick;
import handlers.OnvifUsersClick;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

/**
 * Implements the onvif-related features (many unimplemented yet)
 *
 */
public class OnvifConfiguration extends BasePrefsFragment {

    @Override
    public final void buildScreen() {
        PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(getPrefContext());
        ps.addPreference(createCheckBoxPreferenceSimple(Prefs.BoolKey.OnvifEnabled, false, R.string.enable_onvif, -1));
        ps.addPreference(createPreferenceScreen(R.string.onvif_users, R.string.not_implemented_yet, new OnvifUsersClick()));
        ps.addPreference(createPreferenceScreen(R.string.clear_onvif, R.string.not_implemented_yet, new ClearOnvifClick()));

        setPreferenceScreen(ps);
    }

}
