/*
 * Checks that each menu entry with a non-empty tag resolves, as an implicit intent action, to an
 * activity, and that more than 30 such entries exist, so an empty or cut-down menu set cannot
 * pass.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.calbevel.workassure.ir.field.TreeNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every menu item that names a screen action opens an activity through the manifest's intent-filters. */
@RunWith(RobolectricTestRunner.class)
public class MenuIntentFiltersTest {
    @Test
    public void everyMenuActionResolves() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> unresolved = new ArrayList<>();
        int actions = 0;
        for (Object menu : MenuManager.getInstance().getMenus()) {
            String action = ((TreeNode) menu).getTag();
            if (action != null && !action.isEmpty()) {
                actions++;
                // resolveActivity gives null when no manifest intent-filter declares the action;
                // each such entry is collected by name and action so one failure lists them all.
                if (pm.resolveActivity(new Intent(action), 0) == null) {
                    unresolved.add(((TreeNode) menu).getName() + " " + action);
                }
            }
        }
        assertTrue("only " + actions + " menu actions", actions > 30);
        assertTrue("unresolved: " + unresolved, unresolved.isEmpty());
    }
}
