package license;

/** Stand-in for the Play licensing library's result callback (not served). */
public interface LicenseCallback {
	void onLicenseResult(int result);

	void onLicenseError(int error);
}
