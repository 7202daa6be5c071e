/*
 * Launcher activity: opening the app starts the default stimulus strategy, which sets the
 * sedentary alarm.
 */
package com.drabeTra.sedentary.frontEnd;

import android.app.Activity;
import android.os.Bundle;

import com.drabeTra.stimulus.SedentaryStimulus;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SedentaryStimulus(this);
    }
}
