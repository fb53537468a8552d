/*
 * Runs when the flush confirmation dialog closes.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;

final class FlushDataDismissListener implements DialogInterface.OnDismissListener {
    final LoginActivity activity;

    FlushDataDismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface successpassword) {
        // Only a dialog result other than RESULT_NO flushes; RESULT_NO leaves everything as it is.
        if (activity.messageDialog.getResult() != ConfirmationDialog.RESULT_NO) {
            // Fallback message, used as the default in the lookup below.
            String failmsg = PhraseHelper.getPhrase("MsgErrFailedFlush", "Failed to flush master data.");

            // The phrase cache is cleared before the flush request goes out.
            PhraseHelper.clearPhraseCache();

            activity.userIdInput.setText("");
            activity.passwordInput.setText("");
            // Removing the adapter also removes the saved user id suggestions from the field.
            activity.userIdInput.setAdapter(null);

            InRService service = activity.service;
            DataSource dataSource = service.getDataSource();
            RequestInfo requestInfo = new RequestInfo("FlushMasterData");
            // The flush is sent as a "FlushMasterData" request through loadJobSummary.
            OperationResult result = dataSource.loadJobSummary(requestInfo);
            // A null result shows no message; only a returned status other than Successful reports
            // the failure.
            if (result != null && result.getStatus() != ResultState.Successful)
                activity.showMessage(PhraseHelper.getPhrase("MsgErrFailedFlush", failmsg));
        }
    }
}
