/*
 * Keeps an edited text value only if it parses as an integer. The number goes to the binder with
 * initial false; any exception, including a parse failure or one thrown by the binder, rejects the
 * change.
 */
package app.prefs2;

import android.preference.EditTextPreference;
import android.preference.Preference;

public final class IntegerPreferenceChangeListener implements
		Preference.OnPreferenceChangeListener {
	public final ConfigPreferenceFragment.PreferenceBinder binder;

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			final int ni = Integer.valueOf((String) newValue);
			binder.bind((EditTextPreference) preference, (Object) ni, "", false);
			return true;
		} catch (Exception e) {}
		return false;
	}

	public IntegerPreferenceChangeListener(ConfigPreferenceFragment.PreferenceBinder binder2) {
		binder = binder2;
	}
}
