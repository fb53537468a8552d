/*
 * Login button handler. While a login is running, a second click only turns the loading state off.
 * Otherwise it sends a LogonRequest with the trimmed user id and the password, then acts on the
 * status returned.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.DataValue;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class LoginButtonListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginButtonListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        if (activity.loggingIn) {
            // cancel login here
            activity.setLoading(false);

        } else {
            // do login here
            String loginId = activity.userIdInput.getText().toString().trim();
            // The id is trimmed, so whitespace alone counts as empty and focus returns to the
            // field.
            if (StringUtils.isEmpty(loginId)) {
                activity.showMessage(PhraseHelper.getPhrase("MsgErrLoginIDReq", "Please enter login id."));
                activity.userIdInput.requestFocus();
            } else {
                InRService service = activity.service;
                DataSource dataSource = service.getDataSource();
                activity.setLoading(true);

                RequestInfo requestInfo = new RequestInfo("LogonRequest");
                requestInfo.getInputs().put("LoginID", new DataValue2(loginId));
                // The password is sent exactly as typed, without trimming.
                requestInfo.getInputs().put("Password", new DataValue2(activity.passwordInput.getText().toString()));
                // The result is used as soon as the call returns; this method never calls
                // setLoading(false) afterwards on any outcome.
                OperationResult operationResult = dataSource.loadJobSummary(requestInfo);
                if (operationResult.getStatus() == ResultState.Successful) {
                    activity.onLoginSuccess();
                }
                if (operationResult.getStatus() == ResultState.Fail) {
                    // When failures are listed, the text of the first entry is shown; otherwise
                    // the activity's general failure handling runs.
                    if (operationResult.hasFailures())
                        activity.showMessage(((DataValue) operationResult.getEntries().get(0)).getText());
                    else
                        activity.onLoginFailed();
                }
                if ((operationResult.getStatus() == ResultState.Pending));
            }
        }
    }
}
