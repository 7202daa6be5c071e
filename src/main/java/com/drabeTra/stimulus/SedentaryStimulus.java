/*
 * Receives the sedentary alarm broadcast, decides whether to notify the user, and keeps a stimulus
 * strategy service running. When the notification switch is on and now lies outside the
 * do-not-disturb window, it starts SedentaryNotification; it then stops and restarts the strategy
 * service, whose start schedules the next alarm. The strategy sits in a static field, so receiver
 * instances built through the no-argument constructor reuse the one picked earlier.
 */
package com.drabeTra.stimulus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.pharmacy.myapplication.R;
import com.drabeTra.notification.SedentaryNotification;
import com.drabeTra.stimulusStrategy.StimulusStrategy;

import java.util.Calendar;

public class SedentaryStimulus extends BroadcastReceiver implements Stimulus{
    /**
     * Shared by every instance; null until a constructor with a Context or onReceive assigns it.
     */
    private static StimulusStrategy strategy;

    public SedentaryStimulus(){

    }

    public SedentaryStimulus(Context context){
        chooseStrategy(null, context);
    }

    public SedentaryStimulus(Context context, StimulusStrategy s){
        chooseStrategy(s, context);
    }

    /**
     * A null argument falls back to defaultStrategy; the service started is the class of whichever
     * strategy object is chosen.
     */
    private void chooseStrategy(StimulusStrategy stimulusStrategy, Context context){

        if(stimulusStrategy != null){
            strategy = stimulusStrategy;
        }else {
            strategy = defaultStrategy;
        }

        Intent intent = new Intent(context, strategy.getClass());
        context.startService(intent);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences shared = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        if(shared.getBoolean(context.getString(R.string.notf_switch), true) && checkTime(shared, context)){
            Intent notifyIntent = new Intent(context.getApplicationContext(), SedentaryNotification.class);
            context.getApplicationContext().startService(notifyIntent);
        }
            if(strategy == null){
                strategy = defaultStrategy;
            }
            // Stopping before restarting makes the service run onStartCommand again, which
            // schedules the following alarm.
            Intent strategyIntent = new Intent(context, strategy.getClass());
            context.stopService(strategyIntent);
            chooseStrategy(strategy, context.getApplicationContext());
    }

    /**
     * Returns false only when now is strictly after the start hour (default 23) and before the
     * next day at the end hour (default 9); minutes and seconds keep the current time's values.
     * The window starts today, or yesterday when now is before today's end hour. For example, on
     * day 15 of a 30-day month with the defaults, the quiet window runs from day 15 at 23 to day
     * 16 at 9, and on day 30 to the next month's day 1 at 9; at 3 on day 16 it is the window that
     * began on day 15.
     */
    private boolean checkTime(SharedPreferences shared, Context context) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, shared.getInt(context.getString(R.string.dnd_shour), 23));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.set(Calendar.HOUR_OF_DAY, shared.getInt(context.getString(R.string.dnd_ehour), 9));

        Calendar current = Calendar.getInstance();
        // Before today's end hour the window that holds now began yesterday.
        if(current.get(Calendar.HOUR_OF_DAY) < end.get(Calendar.HOUR_OF_DAY)){
            start.add(Calendar.DAY_OF_MONTH, -1);
            end.add(Calendar.DAY_OF_MONTH, -1);
        }
        if(current.getTime().after(start.getTime()) && current.getTime().before(end.getTime()))
            return false;
        else
            return true;

    }

}
