/*
 * Keeps a record in the app's private storage each time movement postpones the sedentary alarm.
 */
package com.drabeTra.sedentary.frontEnd;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SaveFile {

    static final String RECORD_FILE = "records.txt";

    /**
     * Appends one line with the date and time and the three numbers, so earlier records stay.
     */
    public static void recordNotification(int first, int second, int third, Context context) {
        String line = new Date() + "," + first + "," + second + "," + third + "\n";
        try (FileOutputStream out = context.openFileOutput(RECORD_FILE, Context.MODE_APPEND)) {
            out.write(line.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
