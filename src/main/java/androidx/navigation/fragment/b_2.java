package androidx.navigation.fragment;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import app.widget.FlipButton;
import app.widget.RoundButton;
import app.widget.SeekBarWidget;
import app.widget.TextWidget;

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

	/**
	 * Control factory: the widget a layout entry names ("round", "button", "seekbar", "text", as
	 * their getLoadableName), or null for any other name. live is true for the running interface
	 * and false for the editor; the widgets are the same in both.
	 */
	public static View h(Activity activity, String name, boolean live) {
		switch (name) {
		case "round":
			return new RoundButton(activity);
		case "button":
			return new FlipButton(activity);
		case "seekbar":
			return new SeekBarWidget(activity);
		case "text":
			return new TextWidget(activity);
		}
		return null;
	}
}
