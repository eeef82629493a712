/*
 * Handles a list preference whose stored value is a position index into two parallel lists. For
 * example, value "2" binds entries.get(2) as the value and values.get(2) as the parameter, with
 * initial false, and the change is kept.
 */
package app.prefs2;

import android.preference.ListPreference;
import android.preference.Preference;

import java.util.List;

public final class ListPreferenceChangeListener implements
		Preference.OnPreferenceChangeListener {

	public final List entries;
	public final ListPreference preference;
	public final List values;
	public final ConfigPreferenceFragment.PreferenceBinder binder;

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Nothing is caught, so a non-numeric value or an out-of-range index throws instead of
		// rejecting the change.
		final int index = Integer.parseInt((String) newValue);

		String value = (String) values.get(index);
		binder.bind(this.preference, entries.get(index),
				value, false);

		return true;
	}

	public ListPreferenceChangeListener(List values, ConfigPreferenceFragment.PreferenceBinder binder,
								 ListPreference preference, List entries) {
		this.values = values;
		this.binder = binder;
		this.preference = preference;
		this.entries = entries;
	}
}
