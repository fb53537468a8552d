/*
 * Exercises the Comment request on job W1001#S1 through OnJob: adding with empty text and as a
 * duplicate, editing, deleting, then undoing, comparing a summary of the visible comments after
 * each step. Each step builds on the one before, so the order matters.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbevel.workassure.ir.AppHarness;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Comment add/edit/delete/undo rules (CommentList) on a dispatched job, through the "Comment" request. */
@RunWith(RobolectricTestRunner.class)
public class CommentRulesTest {
    /**
     * Renders each comment from an ActionRead as type, action marker and text ending in ';', e.g.
     * DSP*Dog in the yard, ring twice.; for the dispatched one.
     */
    private static String shown() {
        StringBuilder text = new StringBuilder();
        for (Comment c : (List<Comment>) OnJob.send("Comment", "ActionRead").getResults()) {
            text.append(c.getValue("CommentType")).append(c.getValue("Action")).append(c.getValue("CommentText")).append(';');
        }
        return text.toString();
    }

    @Test
    public void commentsAreAddedEditedDeletedAndUndone() throws Exception {
        AppHarness app = OnJob.start("W1001#S1");
        CommentList comments = BusinessLogic.getInstance().getCurrentWorkOrder().getComments();
        String dispatched = shown();
        assertEquals("DSP*Dog in the yard, ring twice.;", dispatched);

        // add: text required (AllowCommentEmpty 0 for B1), one comment per type
        assertTrue(OnJob.send("Comment", "ActionAdd", "CommentType", "GEN", "CommentText", "").hasEntry("MsgErrCommentTextReq"));
        // This first valid add is what makes the next add of the same GEN type a duplicate.
        assertFalse(OnJob.send("Comment", "ActionAdd", "CommentType", "GEN", "CommentText", "Gate code 12").hasFailures());
        assertTrue(OnJob.send("Comment", "ActionAdd", "CommentType", "GEN", "CommentText", "again").hasEntry("MsgErrDupComment"));
        Comment added = (Comment) JobUtil.findFirstJob(comments, "CommentType = 'GEN'");
        assertEquals("FE", added.getValue("CommentEdit"));

        // edit: text required; an edited comment keeps "+"
        assertTrue(OnJob.sendFor("Comment", "ActionEdit", added, "CommentType", "GEN", "CommentText", "").hasEntry("MsgErrCommentTextReq"));
        assertFalse(OnJob.sendFor("Comment", "ActionEdit", added, "CommentType", "GEN", "CommentText", "Gate code 34").hasFailures());
        assertEquals("DSP*Dog in the yard, ring twice.;GEN+Gate code 34;", shown());

        // delete: an added comment goes, a dispatched one is marked "-" and hidden
        OnJob.sendFor("Comment", "ActionDelete", added);
        OnJob.sendFor("Comment", "ActionDelete", (Comment) JobUtil.findFirstJob(comments, "CommentType = 'DSP'"));
        // The read shows nothing, yet the list still holds the dispatched comment as item 0,
        // marked -.
        assertEquals("", shown());
        assertEquals("-", ((Comment) comments.getItems().get(0)).getValue("Action"));

        // undo brings back the job's comments as dispatched
        OnJob.send("Comment", "ActionUndo");
        // Undo gives back exactly the dispatched summary, so the edited GEN comment and the - mark
        // are both gone.
        assertEquals(dispatched, shown());
        app.stop();
    }
}
