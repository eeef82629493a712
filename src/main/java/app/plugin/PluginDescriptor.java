/*
 * Reads a plugin directory into metadata and toggles whether the plugin appears in the
 * installed-scripts setting. The constructor requires exactly one readable description.json and
 * parses it through readDescriptor. It then picks a locale block through selectLocalizedObject and
 * localizedObject, taking the display name and description from that block and the internal name,
 * signature and version from the top level. isInstalled and setEnabled both read the list stored
 * under ScriptSettings.defaults, and setEnabled writes the changed list back through Prefs.
 */
package app.plugin;

import android.content.Context;
import android.content.res.Resources;

import androidx.navigation.s_2;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.ScriptSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import options.ChoiceDialog;
import options.NativeArrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class PluginDescriptor {

    public final String description;
    public final String displayName;
    public final String internalName;
    public final int version;
    /**
     * True when the directory holds exactly one config.zip; the constructor sets it.
     */
    public boolean signed;
    /**
     * Signature text from the "sig" field, or null when that field is absent.
     */
    public String signature;
    public File directory;

    public PluginDescriptor(Context context, File pluginDir) {

        // The filter matches exact names only; a null array, which listFiles returns when the
        // directory cannot be listed, fails the check below.
        File[] files = pluginDir.listFiles(new NameFilter("description.json"));

        if(!hasSingleFile(files))
            throw new RuntimeException("Cannot find required plugin files");

        // Only the count of matches is used; the archive itself is not opened here.
        File[] _files = pluginDir.listFiles(new NameFilter("config.zip"));
        this.signed = _files.length == 1;

        // readDescriptor returns null on any read or parse failure, or when "name" differs from
        // the directory name; for example, a directory "cam" holding {"name":"cam2"} is rejected.
        JSONObject obj = readDescriptor(files[0]);

        if(obj == null)
            throw new RuntimeException("Cannot read plugin descriptor");

        // The result is null when "api_ver" is missing or above 11, when "lang" is missing, or
        // when the chosen locale block lacks "name" or "desc".
        JSONObject obj2 = selectLocalizedObject(context, obj);

        if(obj2 == null)
            throw new RuntimeException("Cannot read plugin localized description");

        this.displayName = obj2.optString("name");
        this.description = obj2.optString("desc");
        this.internalName = obj.optString("name");
        this.signature = obj.optString("sig", null);
        // The version is -1 when "ver" is missing or not numeric.
        this.version = obj.optInt("ver", -1);
        obj.optInt("api_ver", -1);
        this.directory = pluginDir;
    }

    public static JSONObject selectLocalizedObject(Context context, JSONObject obj) {

        try {
            // getInt throws for a missing or non-numeric value, and the catch turns that into
            // null.
            int apiVer = obj.getInt("api_ver");

            if(apiVer > 11)
                return null;

            // A missing "lang", or a null or empty locale map, throws JSONException and so ends in
            // null.
            JSONObject obj2 = localizedObject(context, obj.getJSONObject("lang"));

            if(!obj2.has("name") || !obj2.has("desc")) {
                return null;
            } else
                return obj2;

        } catch(JSONException ex) {
            return null;
        }
    }

    public static JSONObject readDescriptor(File f) {

        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(f);
        } catch(FileNotFoundException ex) {
            return null;
        }

        String s = null;

        try {
            // The bytes are decoded with the platform default charset.
            s = new String(s_2.w(inputStream));

            inputStream.close();
        } catch(IOException ex) {
            return null;
        }

        JSONTokener tokener = new JSONTokener(s);
        JSONObject obj;

        try {
            // Assumes the document is a JSON object; any other top-level value makes this cast
            // throw.
            obj = (JSONObject)(tokener.nextValue());
            String name2 = f.getParentFile().getName();
            String name = obj.getString("name");

            // The descriptor's name must equal the name of its directory.
            boolean pluginDirPreserved = name2.equals(name);

            if(!pluginDirPreserved) {
                return null;
            } else
                return obj;
        } catch(JSONException ex) {
            return null;
        }
    }

    /**
     * Looks up key s in the device-language block, then in "en", then in the first block the key
     * iterator yields. A block that lacks the key falls through to the next one, and the last
     * resort returns "" instead of throwing; for example, with the device on "de" and
     * {"de":{},"en":{"name":"Cam"}}, the result is "Cam".
     */
    public static String localizedString(Context context, JSONObject obj, String s) throws JSONException {

        if(obj == null) {
            throw new JSONException("Locale enumeration cannot be null");

        } else {
            Resources res = context.getResources();
            // Only the language code is used, so a regional locale such as fr_CA looks up "fr".
            String lang = res.getConfiguration().locale.getLanguage();

            if (obj.has(lang)) {
                JSONObject obj2 = obj.getJSONObject(lang);

                if(obj2.has(s)) {
                    return obj2.getString(s);
                }

            }

            if(obj.has("en")) {
                JSONObject obj2 = obj.getJSONObject("en");

                if(obj2.has(s)) {
                    return obj2.getString(s);
                }
            }

            Iterator<String> it = obj.keys();

            if(!it.hasNext()) {
                throw new JSONException("Locale enumeration cannot be empty");
            } else {
                JSONObject obj2 = obj.getJSONObject(it.next());

                if(obj2.has(s)) {
                    return obj2.getString(s);
                } else
                    return "";
            }
        }
    }

    /**
     * Chooses a whole block: the device language, else "en", else the first key. Unlike
     * localizedString, a chosen block missing the wanted keys is not skipped, so
     * selectLocalizedObject then rejects it.
     */
    public static JSONObject localizedObject(Context context, JSONObject obj) throws JSONException {

        if(obj == null) {
            throw new JSONException("Locale enumeration cannot be null");

        } else {
            Resources res = context.getResources();
            String lang = res.getConfiguration().locale.getLanguage();

            if (obj.has(lang)) {
                return obj.getJSONObject(lang);

            } else if (obj.has("en")) {
                return obj.getJSONObject("en");

            } else {
                Iterator<String> it = obj.keys();

                if (!it.hasNext()) {
                    throw new JSONException("Locale enumeration cannot be empty");
                } else
                    return obj.getJSONObject(it.next());
            }
        }
    }

    public static boolean hasSingleFile(File[] file) {
        // A null array, zero or several matches, a directory, or an unreadable file all give
        // false.
        return file != null && file.length == 1 && file[0].isFile() && file[0].canRead();
    }

    public final boolean isInstalled() {
        ScriptSettings.ScriptSetting setting = ScriptSettings.defaults;

        String[] installed = setting.resolve().getAll(ScriptSettings.idKey);
        // A plugin counts as installed when its internal name is among the values stored under
        // idKey; the display name plays no part.
        boolean installed2 = Arrays.asList(installed).contains(this.internalName);

        return installed2;
    }

    public final void setEnabled(boolean enabled) {

        // Enabling an installed plugin and disabling one that is not installed both do nothing;
        // only the other two cases write to Prefs.
        if(this.isInstalled()) {
            if(!enabled) {
                ScriptSettings.ScriptSetting settings = ScriptSettings.defaults;

                ChoiceDialog r = settings.resolve();

                int idx = r.indexOf(this.internalName, ScriptSettings.idKey);

                // A negative index leaves the stored setting untouched.
                if(idx >= 0) {
                    r.remove(idx);

                    String json;
                    try {
                        // If serialization fails, the stack trace is printed and the preference
                        // keeps its old value.
                        json = NativeArrays.serialize(r, settings.value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    Prefs.putString(settings.key, json);
                }
            }
            return;
        }

        if(!enabled)
            return;

        ScriptSettings.ScriptSetting settings = ScriptSettings.defaults;

        ChoiceDialog d = settings.resolve();
        // isInstalled has already ruled out a duplicate entry before this add.
        d.edit().add(ScriptSettings.idKey, this.internalName);

        String json;
        try {
            json = NativeArrays.serialize(d, settings.value);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Prefs.putString(settings.key, json);
    }

    /**
     * Accepts only an exact, case-sensitive file name, whatever the directory.
     */
    public static final class NameFilter implements FilenameFilter {
        public final String name;

        public NameFilter(String name) {
            this.name = name;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return this.name.equals(filename);
        }
    }
}
