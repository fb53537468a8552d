package com.calbevel.workassure.ir.businesslogic.records;

import static org.junit.Assert.assertTrue;

import com.calbevel.workassure.ir.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Receipt printing (ReceiptPrinter, PrinterManager.selectPrinter) refuses to print when no printer is paired. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintRulesTest {
    @Test
    public void printNeedsAPairedPrinter() throws Exception {
        AppHarness app = OnJob.start("W1001#S1");
        assertTrue(OnJob.send("Signature", "ActionPrint", "LanguageCode", "EN").hasEntry("MsgErrPrinterNotFound"));
        app.stop();
    }
}
