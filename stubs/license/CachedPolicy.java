package license;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's caching policy (not served): it keeps the last
 * response it was given, starting with RETRY (no answer yet). Only the licensing service could
 * give LICENSED, and it is not here.
 */
public class CachedPolicy {
	public static final int LICENSED = 1, NOT_LICENSED = 2, RETRY = 3;
	public int lastResponse = RETRY;

	public CachedPolicy(Context context, SaltObfuscator obfuscator) {
	}

	public int cachedResponse() {
		return lastResponse;
	}

	public void processServerResponse(int response) {
		lastResponse = response;
	}
}
