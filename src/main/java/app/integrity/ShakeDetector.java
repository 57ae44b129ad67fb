/*
 * Watches the default accelerometer and calls a ShakeCallback when total acceleration exceeds 1.5
 * g, at most once per 250 ms. The constructor registers the listener immediately at UI rate, so
 * readings begin before any callback is set. unregister stops the readings. The callback sits in a
 * holder that is created on the first setShakeCallback call.
 */
package app.integrity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    public final SensorManager sensorManager;
    public Sensor accelerometer;
    public ShakeCallbackHolder holder;

    // Constants
    private static final float SHAKE_THRESHOLD = 1.5f; // in g
    private static final int SHAKE_TIME_INTERVAL = 250; // ms
    /**
     * Time of the last accepted shake, in System.currentTimeMillis. The starting value of 0 lets
     * the first shake through.
     */
    public long lastShakeTime = 0;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Customize the rate of updates by using a different SensorManager constant.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public ShakeCallbackHolder getHolder() {
        if (holder != null) {
            return holder;
        }
        return holder = new ShakeCallbackHolder();
    }

    public static class ShakeCallbackHolder {
        public ShakeCallback callback;

        public static ShakeCallback setCallback(ShakeCallbackHolder holder, ShakeCallback callback) {
            holder.callback = callback;
            return callback;
        }
    }

    // Sets the callback to be called when a shake is detected.
    public void setShakeCallback(ShakeCallback cb) {
        ShakeCallbackHolder.setCallback(getHolder(), cb);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Dividing by standard gravity puts each axis in g, so a device at rest reads about 1 g in
        // total.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;

        // This is the magnitude of the vector. For example, axes of 1.2, 0.9 and 0.5 give
        // sqrt(1.44 + 0.81 + 0.25) = sqrt(2.5) ≈ 1.58 g, which is above the threshold.
        float gForce = (float) Math.sqrt(x * x + y * y + z * z);


        if (gForce > SHAKE_THRESHOLD) {
            long now = System.currentTimeMillis();

            // Prevent multiple triggers in a short period
            if (lastShakeTime + SHAKE_TIME_INTERVAL > now) {
                return;
            }
            lastShakeTime = now;

            // Without a callback, the shake is still recorded in lastShakeTime.
            if (holder != null && holder.callback != null) {
                holder.callback.onShake();
            }
        }
    }

    public interface ShakeCallback {
        void onShake();
    }
}
