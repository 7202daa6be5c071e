/*
 * Listens to the step-counter sensor and keeps the latest count and time in static fields that
 * SigMotionDetect reads within the same package.
 */
package com.drabeTra.stimulusStrategy;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class StepCounter extends Service implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor stepCounter;
    static long timestamp;
    /**
     * The step-counter sensor reports a running total since boot, so callers work with differences
     * between readings.
     */
    static float stepCount;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        mSensorManager.registerListener(this, stepCounter, 600000000);
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        stepCount = event.values[0];
        // Nanoseconds are divided by 10^9 in long arithmetic, truncating to whole seconds.
        timestamp = event.timestamp/1000000000;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onDestroy() {
        mSensorManager.unregisterListener(this);
    }
}
