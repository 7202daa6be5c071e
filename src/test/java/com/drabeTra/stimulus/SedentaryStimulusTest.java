/*
 * Tests what the SedentaryStimulus receiver does with its alarm broadcast: in every case here it
 * stops the Accelerometer strategy and starts it again, and it starts SedentaryNotification before
 * that only when the switch preference is on and the current hour is outside the quiet window.
 * receive writes the preferences, calls onReceive directly and drains the queue of started
 * services, so each call returns only the services its own broadcast started.
 */
package com.drabeTra.stimulus;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drabeTra.notification.SedentaryNotification;
import com.drabeTra.stimulusStrategy.Accelerometer;
import com.example.pharmacy.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SedentaryStimulusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Sets the switch and a quiet window from startOffset to endOffset hours from now, delivers the
     * alarm broadcast and returns the services started, after checking the strategy was stopped.
     */
    private List<String> receive(boolean switchOn, int startOffset, int endOffset) {
        // Offsets are added to the current local hour without wrapping, so at hour 14
        // receive(true, 1, 0) stores a window from 15 to 14, which the test expects to count as
        // outside, while (-1, 0) stores 13 to 14, expected inside.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        SharedPreferences shared = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        shared.edit().putBoolean(app.getString(R.string.notf_switch), switchOn)
                .putInt(app.getString(R.string.dnd_shour), hour + startOffset)
                .putInt(app.getString(R.string.dnd_ehour), hour + endOffset).commit();
        // The receiver is built with its no-argument constructor and given an intent naming
        // itself, without going through broadcast dispatch.
        new SedentaryStimulus().onReceive(app, new Intent(app, SedentaryStimulus.class));
        assertEquals(Accelerometer.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        List<String> started = new ArrayList<>();
        // getNextStartedService returns null once the queue is empty, so the loop collects every
        // recorded start in order.
        for (Intent i = shadowApp.getNextStartedService(); i != null; i = shadowApp.getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void notifiesOutsideTheQuietHoursAndRestartsTheStrategy() {
        // The expected order puts the notification before the restarted strategy.
        assertEquals(Arrays.asList(SedentaryNotification.class.getName(), Accelerometer.class.getName()), receive(true, 1, 0));
        // Robolectric records the start intent without running the service, so the notification
        // service is built and started by hand before its posted notification can be read.
        Robolectric.buildService(SedentaryNotification.class).create().startCommand(0, 0);
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notify_title), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notify_text), posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void staysQuietWhenSwitchedOffOrInsideTheQuietHours() {
        assertEquals(Arrays.asList(Accelerometer.class.getName()), receive(false, 1, 0));
        assertEquals(Arrays.asList(Accelerometer.class.getName()), receive(true, -1, 0));
        // At 3, before the end hour 9, it is inside the quiet hours that began at 23 yesterday.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset (3 - utcHour) hours makes the local hour 3: for a UTC hour of 10 it is -7
        // hours. receive then reads hour 3 and stores a window from 23 to 9.
        TimeZone.setDefault(new SimpleTimeZone((3 - utcHour) * 3600000, "three"));
        try {
            assertEquals(Arrays.asList(Accelerometer.class.getName()), receive(true, 20, 6));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
