/*
 * Builds a licensing checker for an activity and runs license checks through it. The constructor
 * reads the public key from native code, stores it in Prefs, and bumps the shared salt. It wraps
 * the salt, the package name and the device id in a cached policy for the checker. checkLicense
 * reports a cached positive response straight to the result callback. Otherwise it queues a new
 * request, binding to the Play licensing service first when no binding exists.
 */
package com.garbelio.webcam;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.licensing.ILicensingService;
import com.garbelio.webcam.utils.Prefs;

import license.CachedPolicy;
import license.LicenseRequest;
import license.SaltObfuscator;
import limit.NoDeviceLimit;

public final class LicenseChecker {

    public com.android.vending.licensing.b_2 checker;
    public static final byte[] salt = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0};

    public static boolean initialized = false;
    public static String publicKey;
    public final LicenseResultCallback callback;

    public LicenseChecker(Activity activity, Rolling.CallbackInterface callback) {
        if (!initialized) {
            initialized = true;
        }

        // Native code fills a 512-byte buffer with the key, which is then read up to its first
        // zero byte.
        byte[] buf_0 = new byte[512];
        Interop.getPubkey(buf_0, buf_0.length);
        publicKey = Interop.readStringToNull(buf_0);
        Prefs.publicKey = publicKey;
        LicenseChecker.salt[0] += 1;
        for(int i = 1; i < 20; ++i) {
            LicenseChecker.salt[i] += 1;
        }

        String tag_0 = Prefs.getDeviceId(activity);
        com.android.vending.licensing.b_2 licenseChecker_1 = new com.android.vending.licensing.b_2(
                activity,
                new CachedPolicy(
                        activity,
                        new SaltObfuscator(LicenseChecker.salt,
                                activity.getPackageName(),
                                tag_0)),
                LicenseChecker.publicKey);

        this.checker = licenseChecker_1;
        this.callback = new LicenseResultCallback(callback);
    }

    public void checkLicense() {
        LicenseResultCallback resultCallback = this.callback;
        com.android.vending.licensing.b_2 licensing = this.checker;

        // The whole check runs while holding the checker's monitor, so concurrent calls are
        // serialised.
        synchronized (licensing) {
            // A cached response of 1 skips the service entirely and is passed on as result 1.
            if (((CachedPolicy) licensing.d).cachedResponse() == 1) {
                Log.i("LicenseChecker", "Using cached license response");
                resultCallback.onLicenseResult(1);
            } else {
                LicenseRequest request = new LicenseRequest(licensing.d, new NoDeviceLimit(), resultCallback,
                        com.android.vending.licensing.b_2.j.nextInt(), licensing.f, licensing.g);

                // A null a means there is no binding yet. The request is queued only if
                // bindService succeeds; a refused bind hands the request to c, and a
                // SecurityException is reported as error 9.
                if (licensing.a == null) {
                    Log.i("LicenseChecker", "Binding to licensing service.");
                    try {
                        if (licensing.c.bindService((new Intent(ILicensingService.class.getName())).setPackage("com.android.vending"), licensing, 1)) {
                            licensing.i.offer(request);
                        } else {
                            Log.e("LicenseChecker", "Could not bind to service.");
                            licensing.c(request);
                        }
                    } catch (SecurityException e) {
                        resultCallback.onLicenseError(9);
                    }
                } else {
                    // With a binding already in place, the request is queued and d is called on
                    // the checker right away.
                    licensing.i.offer(request);
                    licensing.d();
                }
            }

        }
    }

}
