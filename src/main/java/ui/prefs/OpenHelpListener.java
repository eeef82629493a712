/*
 * When clicked, asks the system to open a help page through an ACTION_VIEW intent started from the
 * settings screen.
 */
package ui.prefs;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.garbelio.uied.editors.UiSettings;

public final class OpenHelpListener implements Preference.OnPreferenceClickListener {

	public final UiSettings settings;

	public OpenHelpListener(UiSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference src) {
		settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/custom-interface")));
		// Returning false does not report the click as handled, so the preference's default click
		// handling still runs.
		return false;
	}
}
