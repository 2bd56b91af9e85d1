/*
 * Is one shared listener. setCallback picks who hears results, and start either answers at once or
 * registers for updates. stop removes that registration. Results and failures go only to the
 * callback set when they happen.
 */
package app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Gets the device's position once from the enabled provider (GPS first) and hands it to the
 * callback.
 */
public final class LocationUpdater implements LocationListener {

    public interface LocationCallback {
        void sendLocationSuccess(double latitude, double longitude);

        void onLocationFailed();
    }

    private static final LocationUpdater INSTANCE = new LocationUpdater();

    private LocationCallback callback;
    private LocationManager manager;

    public static LocationUpdater getInstance() {
        return INSTANCE;
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void start(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS wins when it is on; otherwise the network provider is asked.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // A cached fix is delivered straight away and no updates are requested, so stop() then
            // has nothing to remove.
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            } else {
                // Zero minimum time and distance ask for every update, delivered on the main
                // thread. Each update reaches the callback until stop() is called.
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Missing location permission surfaces as SecurityException and is reported as a
            // failure.
            if (callback != null) {
                callback.onLocationFailed();
            }
        }
    }

    public void stop() {
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (callback != null) {
            callback.sendLocationSuccess(location.getLatitude(), location.getLongitude());
        }
    }
}
