package handlers;

import android.widget.Toast;

import androidx.preference.Preference;

import com.garbelio.webcam.pro.R;

/**
 * The ONVIF user editor is not implemented: the click says so.
 */
public final class OnvifUsersClick implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Toast.makeText(preference.getContext(), R.string.not_implemented_yet, Toast.LENGTH_SHORT).show();
        return true;
    }
}
