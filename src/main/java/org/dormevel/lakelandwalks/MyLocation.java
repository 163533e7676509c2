/*
 * Gets a single location fix for a caller-supplied callback. getLocation stores the callback and
 * the system LocationManager, then registers one shared listener with each of the GPS and network
 * providers that is enabled. The first fix from either provider unregisters that listener and
 * passes the Location to gotLocation. getLocation must run before any fix arrives, because the
 * listener reads both fields it sets.
 */
package org.dormevel.lakelandwalks;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks each enabled location provider, GPS and network, for updates and hands the first fix that
 * arrives to a {@link LocationResult}, then stops listening.
 */

public class MyLocation {

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    private LocationManager lm;
    private LocationResult locationResult;

    /**
     * One listener instance is registered with both providers, so removing it on the first fix
     * stops updates from each of them.
     */
    private final LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            lm.removeUpdates(this);
            locationResult.gotLocation(location);
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * If neither provider is enabled, no updates are requested and the callback is never called. A
     * zero interval and zero distance ask for updates as often as the provider can give them.
     */
    public void getLocation(Context context, LocationResult result) {
        locationResult = result;
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.isProviderEnabled(provider)) {
                lm.requestLocationUpdates(provider, 0, 0, listener);
            }
        }
    }
}
