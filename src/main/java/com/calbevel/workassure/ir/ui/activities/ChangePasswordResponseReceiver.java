/*
 * Handles the service's response broadcasts for the change-password screen. An Authentication
 * response closes the screen with RESULT_OK. A PasswordUpdate response is judged by the
 * SessionInfo record: PasswordStatus S closes the screen with RESULT_OK, and any other status
 * shows PasswordErrorText and re-enables the change button.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class ChangePasswordResponseReceiver extends BroadcastReceiver {
    final ChangePasswordActivity activity;

    ChangePasswordResponseReceiver(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.calbevel.workassure.ir.Response")) {
            String str = intent.getStringExtra("Response");
            if (str.equals("Authentication")) {
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
            }
            if (str.equals("PasswordUpdate")) {
                Lookup sessionInfo = PhraseHelper.queryFirstRecord(InRService.getDataSource(), "SessionInfo");
                // With no SessionInfo record nothing happens, and the change button keeps its
                // current state.
                if (sessionInfo != null) {
                    if (sessionInfo.getValue("PasswordStatus").equals("S")) {
                        this.activity.setResult(Activity.RESULT_OK);
                        this.activity.finish();
                        // The return skips the error message and button re-enable once the screen
                        // is finishing.
                        return;
                    }
                    this.activity.showMessage(sessionInfo.getValue("PasswordErrorText"));
                    this.activity.change.setEnabled(true);
                }
            }
        }
    }
}
