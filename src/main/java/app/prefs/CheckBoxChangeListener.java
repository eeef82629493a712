/*
 * Forwards a checkbox change to a ValueChangeCallback without storing it anywhere, and always
 * accepts the change so that the box updates.
 */
package app.prefs;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.prefs.BasePrefsFragment.ValueChangeCallback;

public final class CheckBoxChangeListener implements Preference.OnPreferenceChangeListener {
    public final ValueChangeCallback callback;
    public final CheckBoxPreference preference;

    public CheckBoxChangeListener(ValueChangeCallback listener, CheckBoxPreference checkbox) {
        this.callback = listener;
        this.preference = checkbox;
    }

    @Override
    public boolean onPreferenceChange(Preference preference2, Object newValue) {
        boolean b = (Boolean) newValue;
        // A null callback is allowed; the change is then accepted with no other effect.
        if (callback != null) {
            callback.onValueChanged(this.preference, b, -1, "", false);
        }
        return true;
    }
}
