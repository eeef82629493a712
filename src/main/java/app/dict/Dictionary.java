package app.dict;

import java.util.HashMap;

/**
 * String map kept as the text between the parentheses of a layout descriptor entry: one (key,value)
 * group per pair, as in round((zoom,3)(btn_type,rec)), with \ ( ) and comma escaped by a backslash
 * as s_2.escapeArgument does.
 */
public final class Dictionary extends HashMap<String, String> {

    /** Reads text written by serialize; a group without a comma is skipped. */
    public static Dictionary parse(String text) {
        Dictionary dict = new Dictionary();
        StringBuilder sb = new StringBuilder();
        String key = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                sb.append(text.charAt(++i));
            } else if (c == ',' && key == null) {
                key = sb.toString();
                sb.setLength(0);
            } else if (c == '(' || c == ')') {
                if (c == ')' && key != null)
                    dict.put(key, sb.toString());
                key = null;
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        return dict;
    }

    public static Dictionary create(String text) {
        return parse(text);
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (String key : keySet()) {
            sb.append('(').append(escape(key)).append(',').append(escape(String.valueOf(get(key)))).append(')');
        }
        return sb.toString();
    }

    public static String escape(String text) {
        return text.replaceAll("[\\\\(),]", "\\\\$0");
    }

    public String getString(String key, String def) {
        return getOrDefault(key, def);
    }

    /** A missing or non-numeric value gives def. */
    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean getBoolean(String key, boolean def) {
        return containsKey(key) ? Boolean.parseBoolean(get(key)) : def;
    }

    public void putInt(String key, int value) {
        put(key, Integer.toString(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, Boolean.toString(value));
    }
}
