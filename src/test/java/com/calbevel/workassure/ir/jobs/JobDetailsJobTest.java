/*
 * Opens the Lopez job and checks that the details screen lists work order W1001 and account A1001.
 * It then edits Other phone on the Customer screen and checks that the value lands in
 * CustomerPhone2 of the current work order and shows on a reopened Customer screen.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking a dispatched job shows its details; the subscriber screen edits the customer's phone ("JobInfo"). */
@RunWith(RobolectricTestRunner.class)
public class JobDetailsJobTest {
    @Test
    public void detailsShownAndSubscriberPhoneSaved() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "Lopez");
        Activity details = AppHarness.follow(jobs);
        // Screen text puts each label and value on its own line, so the labels and values must
        // appear in exactly this order.
        assertTrue(AppHarness.screenText(details).contains("Work order\nW1001\nAccount\nA1001"));

        Activity subscriber = AppHarness.navigate(details, "Customer");
        assertTrue(AppHarness.screenText(subscriber).contains("Last name\nLopez"));
        AppHarness.setField(subscriber, "Other phone", "555-0199");
        subscriber.findViewById(R.id.save).performClick();
        // Idling lets the save complete before the stored value is checked.
        AppHarness.idle();
        assertEquals("555-0199", ((Lookup) BusinessLogic.getInstance().getCurrentWorkOrder()).getValue("CustomerPhone2"));
        assertNotNull(AppHarness.row(AppHarness.navigate(subscriber, "Customer"), "555-0199"));
        app.stop();
    }
}
