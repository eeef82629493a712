package app.dropbox;

import java.util.HashMap;

/** Named string settings kept in memory. */
public final class SettingsMap {
    public final HashMap<String, String> values = new HashMap<String, String>();
}
