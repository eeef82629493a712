/*
 * Declares a contract for passing a bundle to analytics and for registering a callback under an
 * origin name, which returns a registration.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;

public interface AnalyticsListener {

    @KeepForSdk
    interface Callback {

    }

    @KeepForSdk
    interface Registration {

    }
    @KeepForSdk
    void onBundle(Bundle b);

    @KeepForSdk
    Registration registerListener(String str, Callback l);
}
