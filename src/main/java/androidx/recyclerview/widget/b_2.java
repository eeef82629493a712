package androidx.recyclerview.widget;

/** Small helpers the server screen and the licence check call. */
public final class b_2 {
	/** Linear step: (to - from) * fraction + base. */
	public static float g(float to, float from, float fraction, float base) {
		return (to - from) * fraction + base;
	}

	/** Text for a licence check error code. */
	public static String l(int code) {
		return "Error " + code;
	}
}
