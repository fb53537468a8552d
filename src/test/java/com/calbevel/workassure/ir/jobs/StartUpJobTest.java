/*
 * Starts the back office and the login screen, waits for the server field's icon to show
 * connected, checks the shown address and the first record the back office logged, then stops only
 * the back office and waits for the icon to flip to disconnected.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts, reads the server from /ACME/IP.INI, links to the back office and shows the link status. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobTest {
    @Test
    public void startLinksToBackOfficeAndShowsStatus() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        LoginActivity login = app.launch();
        TextView server = login.findViewById(R.id.server_ip);
        AppHarness.waitFor("the connected icon",
                () -> shadowOf(server.getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.connect);
        // The port shown must match the one the back office actually bound.
        assertEquals("127.0.0.1:" + app.backOffice.getPort(), server.getText().toString());
        assertTrue(AppHarness.screenText(login).contains("Login ID:"));
        assertEquals("IN_CONTACT", app.backOffice.getState().getRecords().get(0)[0]);
        // Only the back office is stopped, so the app side must notice the lost link on its own.
        app.backOffice.stop();
        AppHarness.waitFor("the disconnected icon",
                () -> shadowOf(server.getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.disconnect);
    }
}
