/*
 * Submits the picked time as a TravelDurationUpdate request with the formatted time, its minute
 * offset from the original and the travel checkbox state, then closes the dialog.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.util.DateUtils;

final class EtaOkListener implements View.OnClickListener {

	private final ChangeEtaDialog owner;

	EtaOkListener(
		ChangeEtaDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(
		View v)
	{
		// Calculate difference in minutes from the original date
		float ms = owner.selectedTime.getTime() - owner.originalTime.getTime();
		float secs = ms / 1000f;
		float minutes = secs / 60f;
		// Converting milliseconds to minutes and casting truncates toward zero; a pick 25 minutes
		// earlier gives -1,500,000 ms and a Duration of -25.
		int duration = (int)minutes;

		RequestInfo reqInfo = new RequestInfo("TravelDurationUpdate");
		reqInfo.getInputs().put("EstSTDateTime", new DataValue2(String.valueOf(DateUtils.formatDateTime(owner.selectedTime))));
		reqInfo.getInputs().put("Duration", new DataValue2(String.valueOf(duration)));
		reqInfo.getInputs().put("TravelDuration", new DataValue2(owner.travelCheckBox.isChecked() ? "1" : "0"));
		owner.job.loadJobSummary(reqInfo);

		owner.dismiss();
	}

}
