package app.weather.core.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * Emulator detection from the build values and the sensors the device reports.
 */
public class DeviceChecker {

    /**
     * True when the build values are those of an emulator image.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.startsWith("sdk");
    }

    /**
     * True when the device reports a light sensor and an accelerometer, as phones do and
     * emulator images usually do not.
     */
    public static boolean isGenuineDevice(Activity activity) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null) {
            return false;
        }
        return sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null
                && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }
}
