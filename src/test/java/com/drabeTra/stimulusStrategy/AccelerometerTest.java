/*
 * Exercises the Accelerometer strategy against a shadow accelerometer: movement past the
 * sensitivity threshold, a minute into the run, saves daily progress, appends a record and
 * reschedules the SedentaryStimulus alarm; small movement counts only after the sensitivity
 * preference is raised; and destroying the service removes its listener. setUp registers the
 * sensor before any test builds the service, and moveThenRest moves the clock and the event
 * timestamps together.
 */
package com.drabeTra.stimulusStrategy;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.drabeTra.stimulus.SedentaryStimulus;
import com.example.pharmacy.myapplication.R;

import org.junit.Before;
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
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the preference file through the same resource key that the other tests use for the
     * app's settings.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(sensor);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Moves all three axes from rest by the given amount after 61 s of event time, a minute into the
     * service's run, then holds still; returns the saved daily progress. */
    private int moveThenRest(float amount) {
        // The start time is taken before the service is created. After the clock moves one minute,
        // the readings at 61 and 62 seconds fall past that minute.
        long start = SystemClock.elapsedRealtimeNanos();
        Robolectric.buildService(Accelerometer.class).create().startCommand(0, 0);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        for (long seconds : new long[]{61, 62}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{amount, amount, amount}).setTimestamp(start + seconds * 1000000000L).build());
        }
        // The default of -1 tells a stored 0 apart from no value, so a result of 0 shows that
        // progress was written.
        return prefs.getInt(app.getString(R.string.daily_progress), -1);
    }

    @Test
    public void aMinuteOfMovementThenRestSavesProgressRecordsItAndPushesTheAlarmBack() throws Exception {
        // Moving each axis by 3 is expected to credit one minute.
        assertEquals(1, moveThenRest(3));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The expected trigger is 30 minutes after the clock that moveThenRest already advanced.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60000, alarm.triggerAtTime);
        assertEquals(SedentaryStimulus.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // getNextScheduledAlarm removes what it returns, so the null shows that exactly one alarm
        // was pending.
        assertNull(alarms.getNextScheduledAlarm());
        // The file name matches SaveFile.RECORD_FILE, and the single line is one record for one
        // postponement.
        assertEquals(1, Files.readAllLines(new File(app.getFilesDir(), "records.txt").toPath()).size());
    }

    @Test
    public void movementWithinTheSensitivityCountsNothingUntilTheSettingLowersIt() {
        // At the default sensitivity, moving each axis by 2 credits nothing, yet progress is still
        // stored as 0.
        assertEquals(0, moveThenRest(2));
        // The setting is stored as a string name. The next moveThenRest builds a fresh service,
        // which is expected to read the new value, so the same movement of 2 then credits one
        // minute.
        prefs.edit().putString(app.getString(R.string.accel_sensitivity), "VERY_HIGH").commit();
        assertEquals(1, moveThenRest(2));
    }

    @Test
    public void releasesTheAccelerometerWhenDestroyed() {
        ServiceController<Accelerometer> service = Robolectric.buildService(Accelerometer.class).create().startCommand(0, 0);
        service.destroy();
        // The service instance itself is the registered listener, so it is checked by identity
        // after destroy.
        assertFalse(sensors.hasListener(service.get()));
    }
}
