/*
 * Shares one stateless instance that checks the system location service on each call.
 */
package app.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether the device's location service can give a position.
 */
public final class LocationTracker {

    private static final LocationTracker INSTANCE = new LocationTracker();

    public static LocationTracker getInstance() {
        return INSTANCE;
    }

    public boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts, so network-only location reads as enabled. With no location
        // service the answer is false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
