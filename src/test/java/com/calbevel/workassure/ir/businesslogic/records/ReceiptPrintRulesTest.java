package com.calbevel.workassure.ir.businesslogic.records;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.calbevel.workassure.ir.AppHarness;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * Receipt printing (ReceiptPrinter, PrinterManager.selectPrinter) refuses to print when no printer is paired,
 * and a paired printer that can't be reached shows the print error (PrintError broadcast) to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintRulesTest {
    @Test
    public void printNeedsAReachablePairedPrinter() throws Exception {
        AppHarness app = OnJob.start("W1001#S1");
        assertTrue(OnJob.send("Signature", "ActionPrint", "LanguageCode", "EN").hasEntry("MsgErrPrinterNotFound"));

        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Mobile Printer");
        // the shadow's one socket refuses to connect once closed: the printer is out of reach
        printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
        // a paired device without a name is passed over
        BluetoothDevice nameless = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(nameless, printer)));
        OnJob.send("Signature", "ActionPrint", "LanguageCode", "EN");
        AppHarness.waitFor("the print error toast", () -> "Printer connect failed.".equals(ShadowToast.getTextOfLatestToast()));
        app.stop();
    }
}
