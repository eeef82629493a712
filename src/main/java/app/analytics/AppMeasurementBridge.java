/*
 * Adapts a measurement SDK to the listener contract. Bundles are logged as "_ae" events under the
 * "clx" origin unless AnalyticsRules blocks that origin, that event or any parameter the bundle
 * contains. Callbacks are registered at most once per origin, each wrapped in a FiamListener or
 * ClxListener that is kept in a concurrent map shared by all callers.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import connector.AnalyticsRules;
import connector.ClxListener;
import connector.FiamListener;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class AppMeasurementBridge implements AnalyticsListener {

    public static volatile AppMeasurementBridge instance = null;

    @VisibleForTesting
    public final AppMeasurementSdk sdk;

    @VisibleForTesting
    public final ConcurrentHashMap<String, Object> handlers;



    public AppMeasurementBridge(AppMeasurementSdk s) {
        Preconditions.checkNotNull(s);
        this.sdk = s;
        this.handlers = new ConcurrentHashMap<String, Object>();
    }

    @Override
    @KeepForSdk
    public final void onBundle(Bundle b) {

        // The gate tests the fixed "clx" origin, so the bundle's contents play no part in it.
        if (!AnalyticsRules.isAllowedOrigin("clx"))
            return;

        boolean shouldReport = true;
        Iterator<String> it;

        {
            // A blocked "_ae" event stops reporting outright; otherwise each blocked parameter
            // name is looked up in the bundle, and the first match stops it.
            if (AnalyticsRules.blockedEvents.contains("_ae"))
                shouldReport = false;
            else
            for (it = AnalyticsRules.blockedParams.iterator(); it.hasNext();)
                if (b.containsKey(it.next())) {
                    shouldReport = false;
                    break;
                }
        }

        if (!shouldReport)
            return;

        // The flag is written into the caller's own bundle before it is logged.
        b.putLong("_r", 1L);
        this.sdk.logEvent("clx", "_ae", b);
    }

    @Override
    @KeepForSdk
    public final Registration registerListener(String s, Callback a) {

        Preconditions.checkNotNull(a);
        // Null, with no registration, comes back for a disallowed origin, for an origin that
        // already holds a listener, or for any name other than "fiam", "crash" or "clx".
        if(!AnalyticsRules.isAllowedOrigin(s))
            return null;

        boolean containsKey = false;

        // An empty name skips the lookup and matches none of the names below, so it ends in null.
        if (!s.isEmpty()) {
            containsKey = this.handlers.containsKey(s);
        }

        if(containsKey && this.handlers.get(s) != null)
            return null;

        Object listener = null;

        if("fiam".equals(s)) {
            listener = new FiamListener(this.sdk, a);
        } else if ("crash".equals(s) || "clx".equals(s)) {
            // "crash" and "clx" share one listener type but get separate map entries.
            listener = new ClxListener(this.sdk, a);
        }

        if(listener != null) {

            this.handlers.put(s, listener);
            return new RegistrationHandle();
        }

        return null;
    }
}
