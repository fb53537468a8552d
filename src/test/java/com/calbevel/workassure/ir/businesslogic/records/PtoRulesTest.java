package com.calbevel.workassure.ir.businesslogic.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PTO request validation (PtoRequestHandler) through the "UserPTORequest" request of the logged-on user. */
@RunWith(RobolectricTestRunner.class)
public class PtoRulesTest {
    private static OperationResult request(String type, String startDate, String startTime, String endDate, String endTime) {
        return OnJob.send("UserPTORequest", "ActionRequestPTO", "PTOType", type, "PTOStartDate", startDate,
                "PTOStartTime", startTime, "PTOEndDate", endDate, "PTOEndTime", endTime);
    }

    private static long submitted(AppHarness app) {
        return app.backOffice.getState().getRecords().stream().filter(r -> r[0].equals("PTO_SUBMIT")).count();
    }

    @Test
    public void overlappingRequestsAreRefused() throws Exception {
        AppHarness app = OnJob.start(null);
        PtoRequestHandler requests = BusinessLogic.getInstance().getUserSession().getPtoRequests();

        assertFalse(request("S", "2027-01-10", "", "2027-01-11", "").hasFailures());
        OnJob.until(() -> submitted(app) == 1);
        OnJob.until(() -> requests.getItems().size() == 1 && ((PtoRequest) requests.getItems().get(0)).getValue("PTOStatus").equals("AP"));
        // whole days: a start on the day an approved request ends is a duplicate
        assertTrue(request("S", "2027-01-11", "", "2027-01-12", "").hasEntry("MsgErrDupPTODayReq"));
        // and so is a range that encloses it
        assertTrue(request("S", "2027-01-09", "", "2027-01-12", "").hasEntry("MsgErrDupPTODayReq"));
        // an unreadable date is refused without sending
        assertFalse(request("S", "2027-01-20", "", "", "").hasFailures());

        // part of a day: checked by time against requests on the same start date
        assertFalse(request("B", "2027-02-01", "09:00:00", "2027-02-01", "11:00:00").hasFailures());
        assertTrue(request("B", "2027-02-01", "11:00:00", "2027-02-01", "12:00:00").hasEntry("MsgErrDupPTOTimeReq"));
        assertTrue(request("B", "2027-02-01", "08:00:00", "2027-02-01", "12:00:00").hasEntry("MsgErrDupPTOTimeReq"));
        assertFalse(request("B", "2027-02-02", "09:00:00", "2027-02-02", "11:00:00").hasFailures());

        assertEquals(3, requests.getItems().size());
        OnJob.until(() -> submitted(app) == 3);
        app.stop();
    }
}
