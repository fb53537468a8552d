/*
 * Opens the customer survey on job 1001 and picks Not satisfied, which must add the follow-up
 * question. Picking Very satisfied must remove it again. After saving, the test reopens the survey
 * and expects the answered question to be gone. On job 1003 it ticks decline and saves, and that
 * survey's question must then be gone too.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A customer answers the survey (an answer that asks a related question) and saves;
 * another declines it. Answered and declined questions leave the survey.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSurveyJobTest {
    @Test
    public void answerThenDecline() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "1001");
        Activity survey = AppHarness.navigate(AppHarness.follow(jobs), "Customer survey");
        // The question label is matched with its trailing space, exactly as given.
        AppHarness.choose(survey, "How satisfied are you with the visit? ", "Not satisfied");
        String shown = AppHarness.screenText(survey);
        assertTrue(shown, shown.contains("What could we do better?"));
        // Changing the answer must withdraw the follow-up question that the first answer added.
        AppHarness.choose(survey, "How satisfied are you with the visit? ", "Very satisfied");
        shown = AppHarness.screenText(survey);
        assertFalse(shown, shown.contains("What could we do better?"));
        survey.findViewById(R.id.save).performClick();
        AppHarness.idle();
        // The survey is opened again after saving, so what is checked is the stored state and not
        // the old screen.
        shown = AppHarness.screenText(AppHarness.navigate(survey, "Customer survey"));
        assertFalse(shown, shown.contains("How satisfied"));

        // On job 1003 the customer declines the survey
        AppHarness.tapRow(jobs, "1003");
        survey = AppHarness.navigate(AppHarness.follow(jobs), "Customer survey");
        // Before declining, the test checks that this job's survey shows its own question.
        assertTrue(AppHarness.screenText(survey).contains("Would you recommend us to a friend?"));
        ((CheckBox) survey.findViewById(R.id.decline)).setChecked(true);
        survey.findViewById(R.id.save).performClick();
        AppHarness.idle();
        shown = AppHarness.screenText(AppHarness.navigate(survey, "Customer survey"));
        assertFalse(shown, shown.contains("Would you recommend"));
        app.stop();
    }
}
