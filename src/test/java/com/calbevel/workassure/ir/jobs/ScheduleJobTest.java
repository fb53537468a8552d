/*
 * Checks today's entry in My schedule and the day screen it opens. Today's date is formatted as
 * yyyy-MM-dd, the way the list shows it. The row pairs the date with the hours 08:00 - 17:00 on
 * the next line. The day screen opened from that row must show lunch at 12:00 and a break at
 * 15:00.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My schedule lists the working days; tapping today shows its hours and its breaks. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobTest {
    @Test
    public void scheduleDayShowsBreaks() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity schedule = AppHarness.navigate(app.logIn(app.launch(), "T100", "pass100"), "Schedule");
            // The date comes from the device clock, so the back office schedule has to hold an
            // entry for the current day.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            assertTrue(AppHarness.screenText(schedule), AppHarness.screenText(schedule).contains(today + "\n08:00 - 17:00"));

            AppHarness.tapRow(schedule, today);
            String day = AppHarness.screenText(AppHarness.follow(schedule));
            assertTrue(day, day.contains(today) && day.contains("08:00") && day.contains("17:00"));
            assertTrue(day, day.contains("12:00 Lunch") && day.contains("15:00 Break"));
        } finally {
            app.stop();
        }
    }
}
