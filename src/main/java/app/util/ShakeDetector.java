/*
 * Has two ways in. The Listener constructor gets the sensor manager and wraps the Listener,
 * dropping the count. setListener installs a ShakeListener that receives the running count.
 * Accelerometer events arriving at onSensorChanged drive the count.
 */
package app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts shakes from the accelerometer: a reading over 2.7 g is a shake, shakes closer than 500 ms
 * count as one, and the count starts again after 3 s without a shake.
 */
public class ShakeDetector implements SensorEventListener {

    public interface ShakeListener {
        void onShake(int count);
    }

    /** The push-opened screen's form: told of every shake. */
    public interface Listener {
        void deviceShake();
    }

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private ShakeListener listener;
    private long shakeTimestamp;
    private int shakeCount;

    /** The accelerometer's manager, for the screen that registers this detector (null otherwise). */
    public final SensorManager sensorManager;

    public ShakeDetector() {
        sensorManager = null;
    }

    public ShakeDetector(Context context, Listener listener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        setListener(count -> listener.deviceShake());
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by standard gravity turns m/s² into g. Readings (0, 9.8, 26) give about (0,
        // 1.0, 2.65) and a magnitude of about 2.83, which is over 2.7 and counts.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        if (listener == null || Math.sqrt(gX * gX + gY * gY + gZ * gZ) <= SHAKE_THRESHOLD_GRAVITY) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: after a first shake at t, one at t+300 ms is skipped and one at t+800 makes the
        // count 2. One at t+4000, 3200 ms after the last, restarts at 1. The first shake ever also
        // resets, since the timestamp starts at 0.
        if (shakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
            return;
        }
        if (shakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
            shakeCount = 0;
        }
        shakeTimestamp = now;
        shakeCount++;
        listener.onShake(shakeCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
