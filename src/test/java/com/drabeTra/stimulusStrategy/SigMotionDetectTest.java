/*
 * Tests SigMotionDetect together with the StepCounter service it starts. Each call to monitor
 * turns the steps and seconds since a baseline reading into minutes added to daily progress and
 * pushes the alarm back, and a trigger with too few steps per second credits nothing. start seeds
 * progress 5 and a progress day, starts SigMotionDetect, checks that it started StepCounter, then
 * starts that service by hand. stepsThenTrigger feeds one step count and calls monitor directly in
 * place of a significant-motion event.
 */
package com.drabeTra.stimulusStrategy;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.example.pharmacy.myapplication.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SigMotionDetectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    private final Sensor stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
    private ShadowSensorManager sensors;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(stepSensor);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_SIGNIFICANT_MOTION));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private SigMotionDetect start(int progressDay) {
        prefs.edit().putInt(app.getString(R.string.progress_day), progressDay)
                .putInt(app.getString(R.string.daily_progress), 5).commit();
        SigMotionDetect detect = Robolectric.buildService(SigMotionDetect.class).create().startCommand(0, 0).get();
        assertEquals(StepCounter.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric only records the start intent, so StepCounter is built and started here
        // before step events can reach it.
        Robolectric.buildService(StepCounter.class).create().startCommand(0, 0);
        return detect;
    }

    /** A step-counter reading, then the significant-motion trigger. */
    private void stepsThenTrigger(SigMotionDetect detect, float count, long seconds) {
        // Timestamps count seconds from zero, not from the shadow clock; the examples below use
        // only differences from the first reading.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepSensor)
                .setValues(new float[]{count}).setTimestamp(seconds * 1000000000L).build());
        detect.monitor();
    }

    private int progress() {
        return prefs.getInt(app.getString(R.string.daily_progress), -1);
    }

    @Test
    public void enoughStepsAndTimeCreditMinutesAndPushTheAlarmBack() {
        SigMotionDetect detect = start(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        // This first reading of 1000 steps at 1000 s is the baseline that the later differences
        // are measured from.
        stepsThenTrigger(detect, 1000, 1000);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // Too few: 50 steps in 600 s average under one minute.
        stepsThenTrigger(detect, 1050, 1600);
        assertEquals(5, progress());
        // 29 minutes shows that the alarm set at the first trigger, 30 minutes ahead, was left
        // alone by the too-few trigger after the one-minute advance.
        assertEquals(SystemClock.elapsedRealtime() + 29 * 60000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // 240 steps over 7200 s since the baseline give (2 + 4) / 2 = 3 minutes.
        stepsThenTrigger(detect, 1240, 8200);
        // The 3 credited minutes are added to the seeded 5.
        assertEquals(8, progress());
        // A single pending alarm shows that the reschedule replaced the earlier one instead of
        // adding a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60000, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aNewDayResetsTheProgress() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // A progress day other than today stands for a past day; on day 1 the value 2 is used
        // because 0 would not be a real day. The seeded progress of 5 is expected to drop to 0 and
        // the stored day to become today.
        start(today == 1 ? 2 : today - 1);
        assertEquals(0, progress());
        assertEquals(today, prefs.getInt(app.getString(R.string.progress_day), 0));
    }
}
