/*
 * Drives the signature screen of job 1001 against a back office started in-process. It pages
 * through the three steps, checks the receipt text, draws one stroke on the pad and prints. The
 * printer is a Robolectric shadow device, so the bytes the app writes to its RFCOMM socket can be
 * read back and searched. It then polls the back office state until the signed receipt is recorded
 * for W1001, and stops the harness.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The customer accepts terms and receipt, signs on the pad, and the receipt is printed on
 * the paired Bluetooth printer (Robolectric's shadows: a bonded device with the name the app
 * looks for, whose socket output is read back); the signed receipt reaches the back office.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureJobTest {
    @Test
    public void signAndPrintReceipt() throws Exception {
        // The device is registered as the enabled adapter's only bonded device before login, so it
        // is in place before any screen can look for it.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Mobile Printer");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "1001");
        Activity job = AppHarness.follow(jobs);
        Activity signature = AppHarness.navigate(job, "Signature");
        // Each Next click follows the tick of the checkbox on that step: terms before step two's
        // Next, receipt before step three's.
        signature.findViewById(R.id.next1).performClick();
        ((CheckBox) signature.findViewById(R.id.terms_accept)).setChecked(true);
        signature.findViewById(R.id.next2).performClick();
        String receipt = ((TextView) signature.findViewById(R.id.receipt_text)).getText().toString();
        // The receipt text is the assertion message, so a failure shows what was rendered.
        assertTrue(receipt, receipt.contains("Lopez") && receipt.contains("Basic TV"));
        ((CheckBox) signature.findViewById(R.id.receipt_accept)).setChecked(true);
        signature.findViewById(R.id.next3).performClick();

        // The pad gets an explicit 400 by 200 layout so the touch points below, all within x
        // 0..400 and y 0..200, fall inside its bounds.
        View pad = signature.findViewById(R.id.signature);
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 200);
        long now = SystemClock.uptimeMillis();
        // One stroke: DOWN at (20,100), then MOVEs to (200,60) and (380,150), all sharing down
        // time now and stamped 10 ms apart; no UP event is sent.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 380, 150, 0));
        signature.findViewById(R.id.print_receipt).performClick();

        // The UUID is the standard Serial Port Profile one; the shadow socket's output-stream sink
        // yields what the app wrote to the printer.
        InputStream printed = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Copies byte by byte until read returns -1, the end of the stream.
        for (int b; (b = printed.read()) >= 0; ) {
            bytes.write(b);
        }
        // ISO-8859-1 maps every byte to exactly one char, so printer control bytes decode without
        // error and the text checks still work.
        String text = bytes.toString("ISO-8859-1");
        assertTrue(text, text.contains("Lopez") && text.contains("Basic TV"));

        // The upload is checked separately from printing; waitFor polls until job W1001 at the
        // back office has CustAckReceipt set to WO.
        AppHarness.waitFor("the signed receipt (CUST_ACK)", () -> "WO".equals(app.backOffice.getState().getJobValue("W1001", "CustAckReceipt")));
        // A positive byte count shows signature data came with the receipt.
        assertTrue(Integer.parseInt(app.backOffice.getState().getJobValue("W1001", "CustAckSignatureBytes")) > 0);
        app.stop();
    }
}
