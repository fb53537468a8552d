/*
 * Shows the activity's pending message in an alert whose OK button is handled by an
 * ActivityFinishClickListener. Any exception while building or showing the dialog is logged under
 * a fixed tag instead of propagating.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.app.AlertDialog;
import android.util.Log;

import com.calbevel.workassure.ir.ui.PhraseHelper;

final class ShowServiceMessageRunnable implements Runnable {
    final BaseActivity activity;
    ShowServiceMessageRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(this.activity.pendingMessage);
			dialog.setPositiveButton(PhraseHelper.getPhrase("ActionOk", "Ok"), new ActivityFinishClickListener(this, activity));
			dialog.show();
        } catch (Exception ex) {
			Log.e("BaseActivity:OnServiceBound()", ex.getMessage());
		}

	}
}
