/*
 * Saves all data on the confirm button, then refreshes status and screen only when saveAll reports
 * success; a failed save leaves the screen as it was.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

final class BaseStructuredConfirmClickListener implements DialogInterface.OnClickListener {
    final BaseStructuredActivity activity;

    BaseStructuredConfirmClickListener(BaseStructuredActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.activity.saveAll()) {
            this.activity.refreshStatusAndScreen();
        }
    }
}
