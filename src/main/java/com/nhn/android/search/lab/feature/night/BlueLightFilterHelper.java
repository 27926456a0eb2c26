package com.nhn.android.search.lab.feature.night;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.NightSettingLog;

/**
 * Light readings for the "Dark" auto-use mode, and the filter's usage log.
 */
public class BlueLightFilterHelper {

    /**
     * Below this illuminance (lux) the surroundings count as dark.
     */
    private static final float DARK_LUX = 10f;

    /**
     * The last reading; null until the light sensor has answered once.
     */
    public static Boolean isDark = null;

    private static SensorManager sensorManager;
    private static SensorEventListener pendingListener;

    /**
     * Asks the light sensor for one reading, then tells the manager onDark or onBright. A device
     * without a light sensor never answers, so isDark stays as it was.
     */
    public static synchronized void checkDark() {
        if (pendingListener != null) {
            return;
        }
        Context context = SearchApplication.getAppContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light == null) {
            return;
        }
        pendingListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                release();
                isDark = event.values[0] < DARK_LUX;
                if (isDark) {
                    BlueLightFilterManager.getInstance().onDark();
                } else {
                    BlueLightFilterManager.getInstance().onBright();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(pendingListener, light, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Drops a reading still pending.
     */
    public static synchronized void release() {
        if (pendingListener != null && sensorManager != null) {
            sensorManager.unregisterListener(pendingListener);
        }
        pendingListener = null;
    }

    /**
     * Sent when the overlay is put on screen: the filter's current settings.
     */
    public static void sendFilterLog() {
        LabLogManager.getInstance().send(new NightSettingLog());
    }
}
