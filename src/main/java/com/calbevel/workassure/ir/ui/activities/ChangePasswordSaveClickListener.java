/*
 * Handles the change-password button. After the activity's own validation passes, it sends a
 * PasswordUpdate request with the old and new passwords through the data source and acts on the
 * returned state. Fail shows a failed-save toast. Successful closes the screen with RESULT_OK. Any
 * other state disables the change button; ChangePasswordResponseReceiver re-enables it when a
 * PasswordUpdate broadcast carries a status other than S.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.app.Activity;
import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class ChangePasswordSaveClickListener implements View.OnClickListener {
    final ChangePasswordActivity activity;

    ChangePasswordSaveClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // When validatePasswords returns false, no request is sent and no button changes.
        if (this.activity.validatePasswords()) {
            RequestInfo requestInfo = new RequestInfo("PasswordUpdate");
            requestInfo.getInputs().put("OldPassword", new DataValue2(this.activity.curPassword.getText().toString()));
            DataValue2 newPassword = new DataValue2(this.activity.newPassword.getText().toString());
            requestInfo.getInputs().put("NewPassword", newPassword);
            OperationResult result = InRService.getDataSource().loadJobSummary(requestInfo);
            // On Fail the change button stays as it was.
            if (result.getStatus() == ResultState.Fail) {
                Toaster.show(view.getContext(), PhraseHelper.getPhrase("MsgErrFailedSave", "Failed to save"));
                return;
            }
            if (result.getStatus() == ResultState.Successful) {
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
                return;
            }
            this.activity.change.setEnabled(false);
        }
    }
}
