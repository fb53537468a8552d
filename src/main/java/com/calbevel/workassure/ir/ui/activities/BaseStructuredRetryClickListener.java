/*
 * Reloads the activity's data and then refreshes status and screen, so the refresh works from the
 * newly loaded data.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

final class BaseStructuredRetryClickListener implements DialogInterface.OnClickListener {
    final BaseStructuredActivity activity;

    BaseStructuredRetryClickListener(BaseStructuredActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.loadData();
        this.activity.refreshStatusAndScreen();
    }
}
