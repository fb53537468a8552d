/*
 * Drives one session through the BusinessLogic singleton against a local back office: a refused
 * then accepted logon, master-data arrival, a job subscription, and a job status change checked
 * both at the back office and in the job record. The steps share one app run and its state, so
 * they must run in this order. Replies arrive asynchronously, so each is polled through
 * AppHarness.waitFor before asserting.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session through BusinessLogic as the UI calls it, with the stand-in back office on
 * loopback: logon refused and accepted, master data in and a screen built from it, jobs received,
 * a job status change sent and answered. One app run, in sequence.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessLogicSessionTest {
    private final BusinessLogic logic = BusinessLogic.getInstance();

    @Test
    public void logonMasterDataJobsAndStatusChange() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        app.launch();

        // A logon request only queues: loadJobSummary answers Pending, and the refusal shows up
        // later in SessionInfo as LoginStatus F.
        assertEquals(ResultState.Pending, logon("T100", "wrong").getStatus());
        AppHarness.waitFor("the refusal", () -> session("LoginStatus").equals("F"));
        assertEquals("Invalid login ID or password.", session("PasswordErrorText"));

        // The result is not checked here; success appears later as IsMasterDataReceived 1 with
        // LoginStatus S.
        logon("T100", "pass100");
        AppHarness.waitFor("the master data", () -> session("IsMasterDataReceived").equals("1"));
        assertEquals("S", session("LoginStatus"));
        ScreenDefinition screen = logic.loadRecord("ScreenActiveJob");
        assertEquals("ActiveJob", screen.getDataSourceId());
        assertTrue(screen.getSummaryList() != null);

        // With FromCount and ToCount both 0 the test expects exactly three ActiveJob records, the
        // first being W1001.
        RequestInfo subscribe = new RequestInfo("SubscribeWorkOrder");
        subscribe.getInputs().put("FromCount", new DataValue2("0"));
        subscribe.getInputs().put("ToCount", new DataValue2("0"));
        logic.loadJobSummary(subscribe);
        AppHarness.waitFor("today's jobs", () -> PhraseHelper.queryRecords(logic, "ActiveJob").size() == 3);
        Lookup job = (Lookup) PhraseHelper.queryRecords(logic, "ActiveJob").get(0);
        assertEquals("W1001", job.getValue("WorkOrderID"));

        // The current work order is set before the status edit is sent; the loop keeps the last
        // row whose Status is EN.
        logic.setCurrentWorkOrder(job.getValue("WorkOrderUID"));
        Lookup enRoute = null;
        for (Object row : PhraseHelper.queryRecords(logic, "JobStatus")) {
            if (((Lookup) row).getValue("Status").equals("EN")) {
                enRoute = (Lookup) row;
            }
        }
        // Counted before sending so the later wait can expect exactly two more WorkOrder
        // broadcasts.
        int before = jobBroadcasts();
        RequestInfo status = new RequestInfo("JobStatus");
        status.setAction("ActionEdit");
        status.setOriginalData(enRoute);
        // Unlike logon, this edit answers Successful at once; its arrival at the back office is
        // waited for separately.
        assertEquals(ResultState.Successful, logic.loadJobSummary(status).getStatus());
        AppHarness.waitFor("the status at the back office", () -> "EN".equals(app.backOffice.getState().getJobValue("W1001", "JobStatus")));
        List<String[]> received = app.backOffice.getState().getRecords();
        assertEquals("STATUS_CHANGE", received.get(received.size() - 1)[0]);
        // the change carries the job's tasks, so the back office answers it with UPDATE_RESPONSE: a second WorkOrder broadcast
        AppHarness.waitFor("the answer", () -> jobBroadcasts() == before + 2);
        assertEquals("EN", job.getValue("JobStatus"));
        app.stop();
    }

    private OperationResult logon(String user, String password) {
        RequestInfo request = new RequestInfo("LogonRequest");
        request.getInputs().put("LoginID", new DataValue2(user));
        request.getInputs().put("Password", new DataValue2(password));
        return logic.loadJobSummary(request);
    }

    /**
     * Counts the WorkOrder-action broadcasts the application shadow has recorded; the list holds
     * every broadcast so far, so only the difference between two counts is meaningful.
     */
    private static int jobBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().equals("com.calbevel.workassure.ir.WorkOrder")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads one key from the first SessionInfo record; the wait conditions poll this repeatedly.
     */
    private String session(String key) {
        return PhraseHelper.queryFirstRecord(logic, "SessionInfo").getValue(key);
    }
}
