package app.prefs2;

/** The upload plug-in's SFTP key pair (base64) and its saved connection profiles (JSON). */
public final class SecretPrefs {
	public interface Ref<T> extends Prefs.Value<T> {
	}

	public interface Store<T> extends Prefs.Setting<T> {
	}

	public static final Prefs.StringPref PUBLIC_KEY = new Prefs.StringPref("sftpPublicKey", "");
	public static final Prefs.StringPref PRIVATE_KEY = new Prefs.StringPref("sftpPrivateKey", "");
	public static final Prefs.StringPref STRING_STORE = new Prefs.StringPref("sftpProfiles", "");
}
