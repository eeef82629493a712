/*
 * Implements every LocationListener callback as an empty method, so any updates registered with it
 * are received and discarded.
 */
package app.bridge;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class NoOpLocationListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
