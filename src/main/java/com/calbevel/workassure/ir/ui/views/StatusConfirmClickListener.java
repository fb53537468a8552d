/*
 * Handles Confirm in the status popup. It closes the popup, then sends the selected status as an
 * ActionEdit request on JobStatus, with the row as original data. A null or Successful result sets
 * RESULT_EDITED, and any other status opens the rules dialog through showResult. With nothing
 * selected, it only closes the popup.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.model.Lookup;

final class StatusConfirmClickListener implements android.view.View.OnClickListener {

	StatusConfirmClickListener(StatusPopupDialog owner1) {
		owner = owner1;
	}

	public final void onClick(View v) {
		owner.dismiss();
		Lookup recordData = owner.statusAdapter.getSelectedItem();
		if (recordData != null) {
			RequestInfo info = new RequestInfo("JobStatus");
			info.setOriginalData(recordData);
			info.setAction("ActionEdit");
			OperationResult opResult = owner.service.loadJobSummary(info);
			if (opResult != null && opResult.getStatus() != ResultState.Successful) {
				owner.showResult(opResult.getEntries(), info);
			} else {
				owner.resultCode = StatusPopupDialog.RESULT_EDITED;
				owner.dismiss();
			}
		}
	}

	final StatusPopupDialog owner;
}
