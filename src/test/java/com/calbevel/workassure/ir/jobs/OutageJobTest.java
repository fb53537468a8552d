/*
 * Drives one outage question from another desk through the app, using the fake back office started
 * by the harness. The back office dispatches a message from T200 to the logged-in T100, and the
 * job list moves on to the outage screen. The test answers Yes on that screen and again in the
 * confirmation dialog. It then polls the back office records for the reply, and checks that the
 * screen closes and the stored message is left with an empty confirm type. The try/finally stops
 * the harness even when an assertion fails.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.activities.OutageActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An outage question from another desk pops up; the answer Yes goes back to the sender. */
@RunWith(RobolectricTestRunner.class)
public class OutageJobTest {
    @Test
    public void answeredYesReachesTheSender() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            // Logging in first gives the open job list that the outage screen is followed from;
            // the question names this same login, T100, as its receiver.
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            Map<String, String> question = new HashMap<>();
            question.put("LoginID", "T100");
            question.put("FromLoginID", "T200");
            question.put("MsgSubject", "Outage on Main Street");
            question.put("MsgText", "Can you take the outage calls?");
            question.put("MessageClass", "Outage");
            question.put("ConfirmType", "YESNO|Yes, on my way|No");
            app.backOffice.getState().dispatchMessage(question);

            // follow yields the activity started from the job list, which must be the outage
            // screen showing the question's text.
            Activity outage = AppHarness.follow(jobs);
            assertTrue(outage instanceof OutageActivity);
            assertTrue(AppHarness.screenText(outage).contains("Can you take the outage calls?"));
            outage.findViewById(R.id.yes).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.yes).performClick();
            // Each record is a string array whose first element is the transaction name and second
            // a login ID, so this waits for an FSR_MESG reply addressed to T200, the question's
            // sender.
            AppHarness.waitFor("the answer at the back office", () -> app.backOffice.getState().getRecords().stream()
                    .anyMatch(r -> r[0].equals("FSR_MESG") && r[1].equals("T200")));
            assertTrue(outage.isFinishing());
            // The message row is looked up by the MessageUID extra of the outage screen's own
            // intent; after the answer its ConfirmType reads as an empty string.
            assertEquals("", PhraseHelper.queryFirstRecordWhere(InRService.getDataSource(), "UserMessage", outage.getIntent().getStringExtra("MessageUID")).getValue("ConfirmType"));
        } finally {
            app.stop();
        }
    }
}
