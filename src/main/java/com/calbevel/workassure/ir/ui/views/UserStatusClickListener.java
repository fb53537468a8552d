package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.model.Lookup;

/**
 * Handles the confirm click of the status popup. It sends the selected status as an edit request
 * and closes the dialog unless the result reports a non-successful status.
 */
final class UserStatusClickListener implements View.OnClickListener {

	private final StatusPopupDialog2 owner;

	UserStatusClickListener(
		StatusPopupDialog2 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(
		View v)
	{
		// Which status was selected?
		Lookup status = owner.statusAdapter.getSelectedItem();
		// With no status selected the click does nothing and the dialog stays open.
		if (status != null) {
			// Build the status update request.
			RequestInfo reqInfo = new RequestInfo("UserStatus");
			reqInfo.setOriginalData(status);
			reqInfo.setAction("ActionEdit");

			// Which tech was selected?
			if (status.getValue("Reference").equals("2")) {
				// Reached only for a status whose Reference is "2"; its Reference input becomes
				// the selected tech's LoginID.
				Lookup tech = (Lookup)owner.techSpinner.getSelectedItem();
				reqInfo.getInputs().put("Reference", new DataValue2(tech.getValue("LoginID")));
			}

			OperationResult result = owner.apiClient.loadJobSummary(reqInfo);
			// A null result is treated like success: the dialog closes with RESULT_CONFIRMED.
			if (result != null && result.getStatus() != ResultState.Successful) {
				// Show any errors/warnings to the user.
				owner.showResults(result.getEntries(), reqInfo);
			} else {
				owner.result = StatusPopupDialog2.RESULT_CONFIRMED;
				owner.dismiss();
			}
		}
	}

}
