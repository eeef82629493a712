package license;

import limit.NoDeviceLimit;

/** Stand-in for the Play licensing library's pending check (not served): who gets its answer. */
public class LicenseRequest {
	public final LicenseCallback callback;

	public LicenseRequest(CachedPolicy policy, NoDeviceLimit limit, LicenseCallback callback, int nonce,
			String packageName, String versionCode) {
		this.callback = callback;
	}
}
