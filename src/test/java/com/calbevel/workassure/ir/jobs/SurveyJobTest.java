/*
 * Opens the Survey screen of job 1001, checks that Save becomes enabled only after an answer is
 * chosen, saves, and reopens Survey to check the answer shows under its question.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The technician answers the job survey and saves; the answer stays with the job. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobTest {
    @Test
    public void answerAndSave() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "1001");
        Activity survey = AppHarness.navigate(AppHarness.follow(jobs), "Survey");
        assertFalse(survey.findViewById(R.id.save).isEnabled());
        // The question text, trailing space included, is matched as given.
        AppHarness.choose(survey, "Were all outlets tested? ", "Yes");
        assertTrue(survey.findViewById(R.id.save).isEnabled());
        survey.findViewById(R.id.save).performClick();
        AppHarness.idle();

        // Navigating to Survey again gives a fresh screen, so the answer shown there comes from
        // what was saved.
        String shown = AppHarness.screenText(AppHarness.navigate(survey, "Survey"));
        // The screen text puts the answer on the line after the question.
        assertTrue(shown, shown.contains("Were all outlets tested? \nYes"));
        app.stop();
    }
}
