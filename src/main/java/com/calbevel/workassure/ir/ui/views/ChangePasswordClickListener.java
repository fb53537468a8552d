/*
 * Handles the change button of ChangePasswordDialog. Once the dialog's checks pass, it sends a
 * PasswordUpdate request carrying the old and new passwords through the dialog's DataSource. On
 * any non-successful status it keeps the dialog open and shows a failure toast; on success it
 * closes the dialog.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class ChangePasswordClickListener implements View.OnClickListener {

	private final ChangePasswordDialog owner;

	ChangePasswordClickListener(
		ChangePasswordDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(
		View v)
	{
		// Failed validation has already shown its own toast, so nothing more is done here.
		if (owner.validateInput()) {
			RequestInfo reqInfo = new RequestInfo("PasswordUpdate");
			reqInfo.getInputs().put("OldPassword", new DataValue2(owner.currentPasswordEdit.getText().toString()));
			reqInfo.getInputs().put("NewPassword", new DataValue2(owner.newPasswordEdit.getText().toString()));
			OperationResult result = owner.service.loadJobSummary(reqInfo);
			if (result.getStatus() != ResultState.Successful) {

				Toaster.show(v.getContext(), PhraseHelper.getPhrase("MsgErrFailedSave", "Failed to save"));
			} else {
				// Success, so close.
				owner.dismiss();
			}
		}
	}

}
