/*
 * Adapts one key of a SettingsMap to the SecretPrefs.Ref interface, so reads and writes go
 * straight to that map's values.
 */
package app.dropbox;

import app.prefs2.SecretPrefs;

public final class StoredStringRef implements SecretPrefs.Ref {
    public final SettingsMap settingsMap;
    public final String key;

    public StoredStringRef(SettingsMap settingsMap, String key) {
        this.settingsMap = settingsMap;
        this.key = key;
    }

    @Override
    public final void set(Object value) {
        // A non-String value throws ClassCastException here.
        String newValue = (String) value;
        settingsMap.values.put(key, newValue);
    }

    @Override
    public final Object get() {
        return (String) settingsMap.values.get(key);
    }
}
