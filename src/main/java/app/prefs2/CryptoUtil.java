/*
 * Holds a process-wide key, stored Base64-encoded in the secretKey preference, for encrypting and
 * decrypting strings. The static block reuses the stored key if it decodes to 16, 24 or 32 bytes.
 * Otherwise it generates and stores a random 16-byte key. encrypt and decrypt return null on null
 * input or on any cipher exception.
 */
package app.prefs2;

import java.security.SecureRandom;

import crypto.StringCipher;
import options.Base64Util;

public final class CryptoUtil {
	public static Prefs.StringPref keyStore = new Prefs.StringPref(
			"secretKey", null);
	public static byte[] encryptionKey;

	static {

		String stored = keyStore.get();
		if (stored != null && !"".equals(stored))
			encryptionKey = Base64Util.decode(stored);
		if (stored == null || "".equals(stored) || encryptionKey.length != 16
				&& encryptionKey.length != 24 && encryptionKey.length != 32) {
			encryptionKey = new byte[16]; // default to 128 bit key
			(new SecureRandom()).nextBytes(encryptionKey);
			keyStore.set(new String(Base64Util.encode(encryptionKey)));
		}

		cipher = new StringCipher(encryptionKey);
	}

	public static StringCipher cipher;

	public static String encrypt(String token) {
		if (token == null)
			return null;
		try {
			return cipher.encrypt(token);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(String s) {
		if (s == null)
			return null;
		try {
			return cipher.decrypt(s);
		} catch (Exception e) {
			return null;
		}
	}

	public CryptoUtil() {
	}

}
