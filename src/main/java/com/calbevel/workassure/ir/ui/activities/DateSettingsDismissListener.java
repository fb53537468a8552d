/*
 * Handles the dismissal of the activity's autoSyncDialog by either opening the system date
 * settings or sending a SystemClockAutoSync request through the data source, then refreshing
 * status and screen.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;

final class DateSettingsDismissListener implements DialogInterface.OnDismissListener {
    final BaseStructuredActivity activity;

    DateSettingsDismissListener(BaseStructuredActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface paramDialogInterface) {
        // RESULT_YES sends the user to the system date settings; otherwise the clock sync is
        // requested
        if (this.activity.autoSyncDialog.getResult() == ConfirmationDialog.RESULT_YES) {
            Intent dateSettingsIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
            this.activity.startActivity(dateSettingsIntent);
        } else {
            RequestInfo syncInfo = new RequestInfo("SystemClockAutoSync");
            // The request goes through loadJobSummary, the same call the password screen uses, and
            // its result is not checked.
            this.activity.dataSource.loadJobSummary(syncInfo);
        }

        // Runs in both branches; after startActivity it runs right away, before the user comes
        // back from settings.
        this.activity.refreshStatusAndScreen();
    }
}
