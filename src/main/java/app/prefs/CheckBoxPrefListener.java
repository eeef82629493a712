/*
 * Writes a checkbox change to a Prefs flag, inverting it when reverseValue is set, and notifies a
 * CheckedCallback only when the stored flag changes.
 */
package app.prefs;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.utils.Prefs;

import app.prefs.BasePrefsFragment.CheckedCallback;
import app.prefs.BasePrefsFragment.EmptyMarker;

public final class CheckBoxPrefListener implements Preference.OnPreferenceChangeListener {
    public final CheckedCallback listener;
    public final Prefs.BoolKey key;
    public final boolean reverseValue;
    public final CheckBoxPreference checkbox;
    public final boolean initValue;
    public boolean handled;

    public CheckBoxPrefListener(boolean reverseValue, Prefs.BoolKey key, CheckedCallback listener,
            CheckBoxPreference checkbox, boolean initValue) {
        this.reverseValue = reverseValue;
        this.key = key;
        this.listener = listener;
        this.checkbox = checkbox;
        this.initValue = initValue;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        handled = true;
        Boolean changeValueTo = (Boolean) newValue;
        // Example with reverseValue set: checking the box gives true, which is stored as false.
        boolean value = reverseValue ? changeValueTo == false : changeValueTo;
        boolean currentValue = Prefs.getBool(key);
        // An unchanged flag returns early: nothing is written and the callback is not called.
        if (currentValue == value) {
            return true;
        }
        Prefs.setBool(key, value);
        if (listener != null) {
            // The callback gets the state as displayed (changeValueTo), not the stored value.
            listener.onChecked(new EmptyMarker() {
            }, changeValueTo);
        }
        return handled;
    }
}
