/*
 * Taps Synchronize in the root menu, checks the start toast at once and polls for the completion
 * toast, then checks that the back office logged a SYNC_REQUEST from T100.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Root menu Synchronize sends SYNC_REQUEST; the back office's SYNC_RESPONSE ends in a toast. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeJobTest {
    @Test
    public void synchronizeReportsCompletion() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        // try/finally stops the harness on every path, including a failed assertion.
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            AppHarness.tapRootMenu(jobs, "Synchronize");
            assertTrue(ShadowToast.showedToast("Starting synchronizing"));
            AppHarness.waitFor("the sync toast", () -> ShadowToast.showedToast("Synchronization completed"));
            // Records are string arrays compared whole: name, login id and an empty third field.
            assertTrue(app.backOffice.getState().getRecords().stream()
                    .anyMatch(r -> Arrays.equals(r, new String[] {"SYNC_REQUEST", "T100", ""})));
        } finally {
            app.stop();
        }
    }
}
