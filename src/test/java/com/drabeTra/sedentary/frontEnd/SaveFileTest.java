/*
 * Checks that recordNotification appends instead of overwriting: two calls leave two lines in the
 * app's files directory, in call order, each ending in its own comma-separated numbers.
 */
package com.drabeTra.sedentary.frontEnd;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveFileTest {

    @Test
    public void eachRecordAppendsALine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SaveFile.recordNotification(0, 0, 1, app);
        SaveFile.recordNotification(2, 3, 4, app);
        // Only the line endings are compared, because each line begins with the text of the
        // current Date.
        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), SaveFile.RECORD_FILE).toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith(",0,0,1"));
        assertTrue(lines.get(1), lines.get(1).endsWith(",2,3,4"));
    }
}
