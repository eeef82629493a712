package license;

/** Stand-in for the Play licensing library's obfuscator of cached answers (not served). */
public class SaltObfuscator {
	public SaltObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
