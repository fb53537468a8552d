/*
 * Checks that the login screen's options menu has no item at Menu.FIRST before any logon. The test
 * then logs on as T100 and checks that the item is now there. Clicking it and confirming with Yes
 * must remove the item again.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Once master data is in, the login screen's menu offers Flush Masterdata; confirming it clears the master data. */
@RunWith(RobolectricTestRunner.class)
public class FlushMasterDataJobTest {
    @Test
    public void flushClearsMasterData() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        LoginActivity login = app.launch();
        // Before the first logon there is no master data, so the item must be missing.
        assertNull(menu(login).findItem(Menu.FIRST));
        app.logIn(login, "T100", "pass100");
        assertNotNull(menu(login).findItem(Menu.FIRST));
        // The item is clicked by its id on the login activity itself, which is still open after
        // the logon.
        shadowOf(login).clickMenuItem(Menu.FIRST);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yes).performClick();
        AppHarness.idle();
        // After the flush the menu is built again and must once more lack the item.
        assertNull(menu(login).findItem(Menu.FIRST));
        app.stop();
    }

    /**
     * Builds a fresh menu and runs the activity's onCreateOptionsMenu on it, so each call reflects
     * the app's state at that moment.
     */
    private static Menu menu(LoginActivity login) {
        Menu menu = new RoboMenu(login);
        login.onCreateOptionsMenu(menu);
        return menu;
    }
}
