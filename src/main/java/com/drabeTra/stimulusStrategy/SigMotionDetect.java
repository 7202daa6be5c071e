/*
 * Uses the significant-motion trigger sensor together with step-counter readings to credit active
 * minutes and postpone the sedentary alarm. On start it schedules the alarm, restores today's
 * count, starts StepCounter and arms the trigger. Each trigger runs monitor(), which converts the
 * steps and seconds since the last baseline into minutes; if minutes grew, it resets the alarm,
 * saves progress and moves the baseline forward.
 */
package com.drabeTra.stimulusStrategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.example.pharmacy.myapplication.R;
import com.drabeTra.sedentary.frontEnd.SaveFile;
import com.drabeTra.stimulus.SedentaryStimulus;

import java.util.Calendar;

public class SigMotionDetect extends Service implements StimulusStrategy {
    private SensorManager mSensorManager;
    private AlarmManager am;
    private TriggerEventListener triggerListener;
    private Sensor motionSensor;
    /**
     * Baseline copied from StepCounter's static fields; zero means not yet seeded.
     */
    private float prevStepCount;
    private long prevTimeStamp;
    private int minutes;
    private int prevMinutes = 0;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        am = (AlarmManager) getSystemService(ALARM_SERVICE);
        setUpClock();
        setUpDailyProgress();
        // Only minutes gained after this point cause the alarm to be reset.
        prevMinutes = minutes;
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        motionSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
        triggerListener = new TriggerEventListener() {
            @Override
            public void onTrigger(TriggerEvent triggerEvent) {
                monitor();
            }
        };
        stepCounter();
        // Significant motion is a one-shot trigger sensor, disabled after it fires, so monitor()
        // requests it again each time.
        mSensorManager.requestTriggerSensor(triggerListener, motionSensor);
        return START_STICKY;
    }

    private void setUpClock(){
        Intent i = new Intent(this, SedentaryStimulus.class);
        // Flags of 0 still reuse the PendingIntent with this request code and intent, which
        // monitor() relies on to cancel it.
        PendingIntent pi = PendingIntent.getBroadcast(this, R.integer.alarm_rc, i, 0);
        SharedPreferences shared = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        int interval = shared.getInt(getString(R.string.daily_goal), getResources().getInteger(R.integer.notify_period_minutes));
        // Fires after the goal in minutes times 60000 ms on the elapsed-realtime clock, waking the
        // device.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000 * interval, pi);
    }

    @Override
    public void monitor() {
        stepCalc();
        if(minutes > prevMinutes) {
            Intent i = new Intent(this, SedentaryStimulus.class);
            PendingIntent pi = PendingIntent.getBroadcast(this, R.integer.alarm_rc, i, 0);
            am.cancel(pi);
            SaveFile.recordNotification(0, 0, 1, this);
            setUpClock();
            storeData();
            // The baseline advances only here, so step and time differences keep growing across
            // triggers until minutes increase.
            prevStepCount = StepCounter.stepCount;
            prevTimeStamp = StepCounter.timestamp;
            prevMinutes = minutes;
        }
        mSensorManager.requestTriggerSensor(triggerListener, motionSensor);
    }

    private void stepCalc() {
        float stepDifference = 0;
        long timeDifference = 0;
        // The first call, with no baseline, only records the current values and leaves both
        // differences at zero.
        if(prevStepCount != 0){
            stepDifference = StepCounter.stepCount - prevStepCount;
        }else{
            prevStepCount = StepCounter.stepCount;
        }
        if(prevTimeStamp != 0){
            timeDifference = StepCounter.timestamp - prevTimeStamp;
        }else{
            prevTimeStamp = StepCounter.timestamp;
        }
        // Averages whole hours (integer division of seconds by 3600) with steps divided by 60; for
        // example 7200 s and 120 steps give (2 + 2) / 2 = 2 minutes, while 3599 s and 100 steps
        // give about 0.83 and add nothing.
        float averageTime = ((timeDifference / 3600) + (stepDifference / 60)) / 2f;
        // minimum resolution is one minute
        if(averageTime > 1){
            minutes += Math.round(averageTime);
        }

    }

    private void stepCounter(){
        Intent intent = new Intent(this, StepCounter.class);
        startService(intent);
    }

    /**
     * Restores today's saved minutes, or resets them and stores the new day number when the day of
     * year differs.
     */
    private void setUpDailyProgress(){
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if(currentDay == sharedPref.getInt(getString(R.string.progress_day), 0)){
            // same day, just restore daily progress
            minutes = sharedPref.getInt(getString(R.string.daily_progress), 0);
        }else{
            // reset daily progress
            minutes = 0;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(getString(R.string.progress_day), currentDay);
            editor.putInt(getString(R.string.daily_progress), minutes);
            editor.commit();
        }
    }

    private void storeData(){
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(getString(R.string.daily_progress), minutes);
        editor.commit();
    }

    @Override
    public void onDestroy() {
        mSensorManager.cancelTriggerSensor(triggerListener, motionSensor);
    }

}
