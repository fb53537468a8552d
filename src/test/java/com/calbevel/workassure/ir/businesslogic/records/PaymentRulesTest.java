/*
 * Makes job W1001#S1 current and adds payments through "Payment" requests. Each refused case fills
 * in one field more than the one before, so every error key can be matched to the field it checks.
 * A refused add must leave the job's payment list empty. The two valid adds are then totalled into
 * SumOfPayment.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Payment validation (PaymentListHandler) on a dispatched job, through the "Payment" request. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    /**
     * This column mapping goes to DataValue2 together with the chosen PaymentTypeTable row.
     */
    private static final String COLUMNS = "Desc=PaymentTypeDesc|paymentcategory=PaymentCategory";

    /**
     * OnJob.row throws an AssertionError if the master table has no row for the type code.
     */
    private static OperationResult add(String type, String amount, String id, String expiration) {
        DataValue2 paymentType = new DataValue2(type, OnJob.row("PaymentTypeTable", "PaymentType", type), COLUMNS);
        return OnJob.send("Payment", "ActionAdd", "PaymentType", paymentType, "PaymentAmount", amount,
                "PaymentIDNumber", id, "PaymentCardHolder", "Maria Lopez", "PaymentCardExpiration", expiration);
    }

    @Test
    public void paymentsAreCheckedBeforeTheyAreAdded() throws Exception {
        AppHarness app = OnJob.start("W1001#S1");
        WorkOrder2 job = BusinessLogic.getInstance().getCurrentWorkOrder();
        Calendar now = Calendar.getInstance();
        // The month is written as year-dash-month because Calendar.MONTH is zero-based; month
        // index 2 gives "03".
        String thisMonth = String.format("%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        // Calendar.add rolls the year back as well, so in January lastMonth is December of the
        // year before.
        now.add(Calendar.MONTH, -1);
        String lastMonth = String.format("%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);

        assertTrue(add("CA", "", "", "").hasEntry("MsgErrPaymentAmtReq"));
        assertTrue(add("CK", "20", "", "").hasEntry("MsgErrPaymentIDReq"));
        assertTrue(add("CC", "20", "4111", "").hasEntry("MsgErrPaymentCardExpReq"));
        // "203012" has no dash, and it is refused with the same key as an empty expiration.
        assertTrue(add("CC", "20", "4111", "203012").hasEntry("MsgErrPaymentCardExpReq"));
        assertTrue(add("CC", "20", "4111", lastMonth).hasEntry("MsgErrPaymentCardExpExpired"));
        assertEquals(0, job.getPayments().size());

        // A card that expires in the current month is still accepted.
        assertFalse(add("CC", "20", "4111", thisMonth).hasFailures());
        assertFalse(add("CA", "5.5", "", "").hasFailures());
        assertEquals(2, job.getPayments().size());
        // 20 + 5.5 gives 25.5, which is stored with two decimals as "25.50".
        assertEquals("25.50", job.getValue("SumOfPayment"));
        app.stop();
    }
}
