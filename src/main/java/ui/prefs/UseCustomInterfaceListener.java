/*
 * Updates the summary on every change, and saves the chosen boolean under UseCustomInterface only
 * when the change is not immediate.
 */
package ui.prefs;

import android.preference.ListPreference;

import com.garbelio.uied.DialogPref;
import com.garbelio.webcam.utils.Prefs;

public final class UseCustomInterfaceListener implements DialogPref.Callback<ListPreference, Boolean> {

	public UseCustomInterfaceListener() {
	}

    @Override
    public void onValueChanged(ListPreference pref, Boolean value, String txt, boolean immediate) {
        pref.setSummary(txt);
        // The summary is set first and regardless of immediate, so only the saved preference waits
        // for a confirmed change.
        if (!immediate)
            Prefs.setBool(Prefs.BoolKey.UseCustomInterface, value);
    }

}
