package app.prefs2;

/** Holders of one value that screens read and write. */
public final class Prefs {
	public interface Setting<T> {
		T get();

		void set(T value);
	}

	public interface Value<T> extends Setting<T> {
	}

	/** A string in the app's SharedPreferences. */
	public static class StringPref implements Value<String>, SecretPrefs.Store<String> {
		public final String key;
		public final String defaultValue;

		public StringPref(String key, String defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		@Override
		public String get() {
			return com.garbelio.webcam.utils.Prefs.sharedPrefs.getString(key, defaultValue);
		}

		@Override
		public void set(String value) {
			com.garbelio.webcam.utils.Prefs.sharedPrefs.edit().putString(key, value).apply();
		}
	}
}
