/*
 * Removes the stored server setting before launch, so the login screen starts unconfigured and
 * shows Click to configure. Tapping that line opens the server dialog. The loopback address and
 * the fake back office's port are entered there, and change updates the line to address:port. The
 * app then contacts the back office without further input, and the first record logged there must
 * be IN_CONTACT.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;
import com.calbevel.workassure.ir.ui.views.ServerConfigDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** With no server set, the user taps the server line, enters address and port, and the app links up. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigJobTest {
    @Test
    public void enteredServerIsSavedAndUsed() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        // The file is deleted before the login screen is launched, so that screen finds no server
        // set.
        new File(Environment.getExternalStorageDirectory(), "ACME/IP.INI").delete();
        LoginActivity login = app.launch();
        TextView server = login.findViewById(R.id.server_ip);
        assertEquals("Click to configure", server.getText().toString());
        server.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ServerConfigDialog.class, dialog.getClass());
        ((EditText) dialog.findViewById(R.id.server)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.port)).setText("" + app.backOffice.getPort());
        dialog.findViewById(R.id.change).performClick();
        AppHarness.idle();
        // After change and idle the line shows the address and port joined by a colon.
        assertEquals("127.0.0.1:" + app.backOffice.getPort(), server.getText().toString());
        AppHarness.waitFor("the app's first transaction at the back office",
                () -> !app.backOffice.getState().getRecords().isEmpty());
        // Record 0 is the earliest one the back office logged.
        assertEquals("IN_CONTACT", app.backOffice.getState().getRecords().get(0)[0]);
        app.stop();
    }
}
