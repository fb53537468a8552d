/*
 * Opens the inventory filter screen for a result under request code 1, passing the current screen
 * name as "ScreenId" so the filter screen can return it.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.view.View;

final class FilterClickListener implements View.OnClickListener {
    final InventoryActivity activity;

    FilterClickListener(InventoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final Intent filterIntent = new Intent(activity, InventoryFilterActivity.class);
        filterIntent.putExtra("ScreenId", activity.screenName);

        activity.startActivityForResult(filterIntent, 1);
    }
}
