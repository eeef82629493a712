package androidx.navigation.fragment;

import android.util.Log;

/**
 * Crash-report facade: breadcrumbs, recorded exceptions and custom keys, written to the Android log.
 * m() is the FTP reply rule the upload services use.
 */
public final class b_2 {
	public static final String TAG = "CrashReport";

	/** Breadcrumb; several parts are joined with a space. */
	public static void r(String... parts) {
		Log.i(TAG, String.join(" ", parts));
	}

	public static void s(String tag, String message) {
		Log.i(TAG, tag + ": " + message);
	}

	/** Records a non-fatal exception. */
	public static void t(Throwable error) {
		Log.w(TAG, "Non-fatal", error);
	}

	public static void u(String key, boolean value) {
		w(key, String.valueOf(value));
	}

	public static void v(String key, int value) {
		w(key, String.valueOf(value));
	}

	public static void w(String key, String value) {
		Log.i(TAG, "key " + key + " = " + value);
	}

	/** True for an FTP positive completion reply (2xx). */
	public static boolean m(int replyCode) {
		return replyCode >= 200 && replyCode < 300;
	}
}
