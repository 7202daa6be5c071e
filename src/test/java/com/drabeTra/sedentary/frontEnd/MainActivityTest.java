/*
 * Checks under Robolectric that launching MainActivity starts the Accelerometer service, that the
 * service's first start schedules exactly one alarm aimed at SedentaryStimulus one notify period
 * ahead, and that a second launch followed by movement saves daily progress. Activity and service
 * meet only through the intent the activity started: launch pops it from the application shadow,
 * and the test hands it to the service controller.
 */
package com.drabeTra.sedentary.frontEnd;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.drabeTra.stimulus.SedentaryStimulus;
import com.drabeTra.stimulusStrategy.Accelerometer;
import com.example.pharmacy.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through its setup lifecycle and pops the next recorded start intent; each
     * call consumes one intent, so the two launches below each need their own pop.
     */
    private Intent launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Accelerometer.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void launchingStartsTheAccelerometerWhichSetsTheAlarm() {
        // The accelerometer is registered on the shadow SensorManager before the service is built,
        // so the events sent later have a sensor to come from and reach the listeners registered
        // by then.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(sensor);
        ServiceController<Accelerometer> service = Robolectric.buildService(Accelerometer.class, launch()).create().startCommand(0, 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The notify_period_minutes resource is converted at 60000 ms per minute; the long literal
        // keeps the product in long arithmetic. For a value of 30 the alarm is due 1800000 ms
        // after the current shadow clock, which this test never advances.
        assertEquals(SystemClock.elapsedRealtime() + app.getResources().getInteger(R.integer.notify_period_minutes) * 60000L, alarm.triggerAtTime);
        // The alarm's PendingIntent is identified by the component of its saved intent.
        assertEquals(SedentaryStimulus.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A second launch starts the running service again; movement of 3 still beats NORMAL's 2.4.
        service.withIntent(launch()).startCommand(0, 0);
        // Readings are stamped 61 and 62 seconds after the current elapsed clock in nanoseconds.
        long start = SystemClock.elapsedRealtimeNanos();
        for (long seconds : new long[]{61, 62}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{3, 3, 3}).setTimestamp(start + seconds * 1000000000L).build());
        }
        // The default of 0 makes a missing value fail against the expected 1.
        assertEquals(1, app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getInt(app.getString(R.string.daily_progress), 0));
    }
}
