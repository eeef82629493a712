/*
 * Wraps Android logging behind a tag derived from a caller name. Messages are formatted only when
 * that tag is loggable at the level in question, so disabled levels cost no formatting.
 */
package app.log;

import android.os.Build;
import android.support.v4.media.c_2;
import android.util.Log;

public final class Logger {

    public static void debug(String str, String fmt, Object arg1) {
        String tag = tagFor(str);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(fmt, arg1));
        }
    }

    public static void debugArgs(String str, String fmt, Object... args) {
        String tag = tagFor(str);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(fmt, args));
        }
    }

    public static void error(String str, String s2, Throwable thr) {
        String tag = tagFor(str);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, s2, thr);
        }
    }

    public static String tagFor(String str) {
        String prefixed;
        // Before API 26 the platform limits log tags to 23 characters, so longer results are cut;
        // for example, a 30-character result keeps only its first 23 characters.
        if (Build.VERSION.SDK_INT < 26) {
            prefixed = c_2.a("TRuntime.", str);
            if(prefixed.length() > 23) {
                return prefixed.substring(0, 23);
            } else {
                return prefixed;
            }
        } else {
            prefixed = c_2.a("TRuntime.", str);
            return prefixed;
        }
    }

    public static void info(String str, Object arg) {
        // The tag is always the one for "CctTransportBackend", whoever calls.
        final String TAG = tagFor("CctTransportBackend");

        if (Log.isLoggable(TAG, Log.INFO))
            Log.i(TAG, String.format(str, arg));
    }
}
