package com.calbevel.workassure.ir.businesslogic.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MessageListHandler rules: recipient list and send privileges, importance and acknowledgement, read/delete reports. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
    @Test
    public void sendPrivilegesAndStatusReports() throws Exception {
        AppHarness app = OnJob.start(null);
        LogonSession session = BusinessLogic.getInstance().getUserSession().getLogonSession();

        // "a,b," is sent once to "a;b"; importance 1 is a Manual-Hi message; acknowledgement 1 asks "A"
        assertFalse(OnJob.send("UserMessage", "ActionSend", "LoginID", "T200,T300,", "MsgSubject", "Hi", "MsgText", "x",
                "Importance", new DataValue2("1", OnJob.row("MessageImportanceTable", "Code", "1"), "Code=Importance|Desc=ImportanceDesc"),
                "MessageAcknowledge", "1").hasFailures());
        // Sending is asynchronous, so the test polls for the FSR_MESG record, whose recipient
        // shows the comma list joined with semicolons and the trailing comma dropped.
        OnJob.until(() -> recipients(app).contains("T200;T300"));
        // The test treats the first row of the sent list as the message just sent.
        Lookup sent = (Lookup) OnJob.send("UserSentMessage", "").getResults().get(0);
        assertEquals("T200;T300", sent.getValue("ToLoginID"));
        assertEquals("Manual-Hi", sent.getValue("MessageClass"));
        assertEquals("A", sent.getValue("MessageAcknowledge"));

        // each privilege guards its kind of recipient; a refused message is not sent
        session.setValue("AllowBusinessUnit", "0");
        // One business-unit recipient refuses the whole message while AllowBusinessUnit is "0".
        assertTrue(OnJob.send("UserMessage", "ActionSend", "LoginID", "T200;@BU1", "MsgSubject", "s").hasEntry("MsgErrNoSendMsgPrivilege"));
        session.setValue("AllowDistributionList", "0");
        assertTrue(OnJob.send("UserMessage", "ActionSend", "LoginID", "*", "MsgSubject", "s").hasEntry("MsgErrNoSendMsgPrivilege"));
        session.setValue("AllowDistributionList", "1");
        session.setValue("AllowLoggedOnUser", "0");
        // "*" stays refused after distribution lists are allowed again, because AllowLoggedOnUser
        // is now "0".
        assertTrue(OnJob.send("UserMessage", "ActionSend", "LoginID", "*", "MsgSubject", "s").hasEntry("MsgErrNoSendMsgPrivilege"));
        // "*T" still goes out with AllowBusinessUnit and AllowLoggedOnUser both "0".
        assertFalse(OnJob.send("UserMessage", "ActionSend", "LoginID", "*T", "MsgSubject", "s").hasFailures());
        OnJob.until(() -> recipients(app).contains("*T"));
        // There are two FSR_MESG records, the first message and "*T", so none of the three refused
        // sends reached the back office.
        assertEquals(2, recipients(app).size());

        // reading a message without acknowledgement reports nothing; deleting an unread one that asks for it reports it
        OnJob.sendFor("UserMessage", "ActionRead", OnJob.row("UserMessage", "MsgSubject", "Spare splitters"));
        OnJob.sendFor("UserMessage", "ActionDelete", OnJob.row("UserMessage", "MsgSubject", "Route change"));
        OnJob.until(() -> names(app).contains("MSG_STATUS_CHANGE"));
        // Only the delete reports a status change, so exactly one MSG_STATUS_CHANGE appears.
        assertEquals(1, names(app).stream().filter("MSG_STATUS_CHANGE"::equals).count());
        assertEquals(1, OnJob.send("UserMessage", "").getResults().size());
        app.stop();
    }

    private static List<String> recipients(AppHarness app) {
        // For FSR_MESG, the second column of a record holds the recipient list.
        return app.backOffice.getState().getRecords().stream().filter(r -> r[0].equals("FSR_MESG")).map(r -> r[1]).collect(Collectors.toList());
    }

    private static List<String> names(AppHarness app) {
        return app.backOffice.getState().getRecords().stream().map(r -> r[0]).collect(Collectors.toList());
    }
}
