package support;

import app.prefs2.CryptoUtil;

/**
 * An uploader's settings token: the settings JSON enciphered with this app's key, so only this
 * app can read a token that a client hands back to a service.
 */
public final class TokenCodec {
	public static String encode(String json) {
		return CryptoUtil.encrypt(json);
	}

	/** Null when the token is not one of this app's. */
	public static String decode(String token) {
		return CryptoUtil.decrypt(token);
	}
}
