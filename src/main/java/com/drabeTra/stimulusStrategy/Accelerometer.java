/*
 * Watches the accelerometer, counts minutes of movement and postpones the sedentary alarm while
 * the user keeps moving. On start it loads the sensitivity, registers for sensor events, restores
 * or resets today's count and schedules a one-shot alarm that broadcasts to SedentaryStimulus. A
 * minute is credited once all three axes change and over 60 seconds have passed since the last
 * credit; when a still reading follows new minutes, the count is saved and monitor() pushes the
 * alarm back a full interval.
 */
package com.drabeTra.stimulusStrategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.example.pharmacy.myapplication.R;
import com.drabeTra.sedentary.frontEnd.SaveFile;
import com.drabeTra.stimulus.SedentaryStimulus;

import java.util.Calendar;

public class Accelerometer extends Service implements StimulusStrategy, SensorEventListener {


    private SensorManager mSensorManager;

    private float[] history = new float[3];
    private int minutes;
    private int prevMinutes = 0;
    private long historyTime;
    private AlarmManager am;
    private SharedPreferences preferences;
    private double sensitivity = 0.8;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        historyTime = SystemClock.elapsedRealtimeNanos();
        preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Sets 0.8 times the level's ordinal on each start: NORMAL, the default, gives 2.4,
        // VERY_LOW gives 4.0 and ZERO gives 0, so any change then counts.
        sensitivity = 0.8 * SensitivityLevel.valueOf(preferences.getString(getString(R.string.accel_sensitivity), "NORMAL")).ordinal();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The third argument is a sampling period in microseconds, 600000000 being ten minutes,
        // which the platform treats as a hint.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 600000000);
        am = (AlarmManager) getSystemService(ALARM_SERVICE);
        setUpDailyProgress();
        setUpClock();
        return START_STICKY;
    }

    /**
     * Reset daily progress if it's a new day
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
        // Aligning prevMinutes with the restored count means only minutes earned after this start
        // trigger a save.
        prevMinutes = minutes;
    }

    private void setUpClock(){
        SharedPreferences shared = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Intent i = new Intent(getBaseContext(), SedentaryStimulus.class);
        // Request code and target intent match the PendingIntent built in monitor(), so the cancel
        // there removes this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), R.integer.alarm_rc, i, PendingIntent.FLAG_UPDATE_CURRENT);
        int interval = shared.getInt(getString(R.string.daily_goal), getResources().getInteger(R.integer.notify_period_minutes));
        // Delay is the goal in minutes times 60000 ms on the elapsed-realtime clock; a goal of 30
        // fires about 1,800,000 ms from now and wakes the device.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000 * interval , pi);
    }

    @Override
    public void monitor(){
        // Cancels the pending alarm, records the event through SaveFile and schedules a fresh full
        // interval, so the sedentary broadcast moves back.
        Intent i = new Intent(getBaseContext(), SedentaryStimulus.class);
        PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), R.integer.alarm_rc, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        SaveFile.recordNotification(0, 0, 1, this);
        setUpClock();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int counter = 0;
        for(int i = 0; i < history.length; i++){
            // An axis counts when history minus the new value exceeds sensitivity in either
            // direction and is not above 10 in either direction.
            if((-1 * sensitivity > (history[i] - event.values[i]) || (history[i] - event.values[i]) > sensitivity)
                    && !((history[i] - event.values[i]) > 10 || -10 > (history[i] - event.values[i]))){
                counter++;
            }
        }
        for(int i = 0; i < history.length; i++) {
            history[i] = event.values[i];
        }
        if(counter >= 3){
            // If the user moves around. Move for 1 minute to reset
            long nano = event.timestamp;
            // Timestamps are nanoseconds; dividing by 10^9 gives whole seconds, so a credit needs
            // at least 61 of them since historyTime.
            if((nano - historyTime) / 1000000000l > 60){
                historyTime = event.timestamp;
                minutes++;
            }
        }else{
            // If the user doesn't move around
            if(minutes > prevMinutes){
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getString(R.string.daily_progress), minutes);
                editor.commit();
                prevMinutes = minutes;
                monitor();
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onDestroy() {
        mSensorManager.unregisterListener(this);
    }

    private enum SensitivityLevel{
        ZERO,
        VERY_HIGH,
        HIGH,
        NORMAL,
        LOW,
        VERY_LOW
    }
}
