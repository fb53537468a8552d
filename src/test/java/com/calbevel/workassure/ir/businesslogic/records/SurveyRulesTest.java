/*
 * Makes job W1001#S1 current and works on its survey tree in two ways. It asks for the related
 * questions of the GROUNDED question's answer with an "ActionRelatedSurvey" request. It then saves
 * answers as "ActionEdit" requests batched through saveRecords. The stored helper flattens the
 * tree into "ordinal name=value;" text, so one string comparison checks order, numbering and
 * values at once.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Survey related questions and saved answers (SurveyTree) on a dispatched job, through "Survey" requests. */
@RunWith(RobolectricTestRunner.class)
public class SurveyRulesTest {
    /**
     * The question goes in as the original data, and the results are cast unchecked to survey
     * questions.
     */
    private static List<SurveyQuestion> related(SurveyQuestion question, String answer) {
        return OnJob.sendFor("Survey", "ActionRelatedSurvey", question, "SurveyValue", answer).getResults();
    }

    /**
     * The request is built but not sent, so several answers can be handed to saveRecords as one
     * batch.
     */
    private static RequestInfo answer(SurveyQuestion question, String value) {
        RequestInfo request = new RequestInfo("Survey");
        request.setAction("ActionEdit");
        request.setOriginalData(question);
        request.getInputs().put("SurveyValue", new DataValue2(value));
        return request;
    }

    /** The job's stored questions in list order. */
    private static String stored(SurveyTree survey) {
        StringBuilder text = new StringBuilder();
        for (SurveyQuestion q : (List<SurveyQuestion>) survey.getItems()) {
            text.append(q.getValue("Ordinal")).append(' ').append(q.getValue("SurveyName")).append('=').append(q.getValue("SurveyValue")).append(';');
        }
        return text.toString();
    }

    @Test
    public void relatedQuestionsFollowTheAnswerAndAreSavedWithIt() throws Exception {
        AppHarness app = OnJob.start("W1001#S1");
        SurveyTree survey = BusinessLogic.getInstance().getCurrentWorkOrder().getSurvey();
        // Finds the stored question by a filter expression on SurveyName.
        SurveyQuestion grounded = (SurveyQuestion) JobUtil.findFirstJob(survey, "SurveyName = 'GROUNDED'");

        // the master data's related questions for the answer, numbered under the question
        assertTrue(related(grounded, "Y").isEmpty());
        List<SurveyQuestion> secondary = related(grounded, "N");
        assertEquals(2, secondary.size());
        // Related questions are numbered under the parent's ordinal "1", as 1.1 and 1.2.
        assertEquals("1.1", secondary.get(0).getValue("Ordinal"));
        assertEquals("Will a ground block be fitted?", secondary.get(0).getValue("SurveyText"));
        assertEquals("1.2", secondary.get(1).getValue("Ordinal"));
        assertEquals("1", secondary.get(1).getValue("RequiredToClose"));

        // saving the answer with its related answers stores them after their question
        List<RequestInfo> save = new ArrayList<>();
        save.add(answer(grounded, "N"));
        save.add(answer(secondary.get(0), "Y"));
        save.add(answer(secondary.get(1), "No access to the mast"));
        // The parent's answer comes first in the batch, followed by its related answers.
        InRService.getDataSource().saveRecords(save);
        // The related answers are placed between question 1 and question 2, and OUTLETS keeps its
        // empty value.
        assertEquals("1 GROUNDED=N;1.1 GROUNDFIX=Y;1.2 GROUNDNOTE=No access to the mast;2 OUTLETS=;", stored(survey));

        // a changed answer drops the related answers of the old one
        List<RequestInfo> change = new ArrayList<>();
        change.add(answer(grounded, "Y"));
        InRService.getDataSource().saveRecords(change);
        // Changing the answer to "Y" removes 1.1 and 1.2, since "Y" has no related questions.
        assertEquals("1 GROUNDED=Y;2 OUTLETS=;", stored(survey));
        app.stop();
    }
}
