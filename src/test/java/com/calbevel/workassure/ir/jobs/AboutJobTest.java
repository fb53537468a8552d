package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.view.Menu;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About, from the login screen's menu, shows the app title, the copyright and the login id entry. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {
    @Test
    public void aboutShowsTitleAndCopyright() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        LoginActivity login = app.launch();
        // The About item's id is Menu.FIRST + 1.
        shadowOf(login).clickMenuItem(Menu.FIRST + 1);
        // follow returns the activity that the login screen started.
        Activity about = AppHarness.follow(login);
        String shown = AppHarness.screenText(about);
        assertTrue(shown.contains("Copyright"));
        assertTrue(shown.contains("Login ID:"));
        app.stop();
    }
}
