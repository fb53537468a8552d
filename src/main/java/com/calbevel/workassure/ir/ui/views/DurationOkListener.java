/*
 * Submits the chosen estimate as a JobDurationUpdate request carrying the new value and its change
 * from the original, then closes the dialog whatever the result.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;

final class DurationOkListener implements View.OnClickListener {

	private final ChangeEstimateDialog owner;

	DurationOkListener(
		ChangeEstimateDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(
		View v)
	{
		RequestInfo reqInfo = new RequestInfo("JobDurationUpdate");
		reqInfo.getInputs().put("EstJobDuration", new DataValue2(String.valueOf(owner.duration)));
		// An original of 60 and a duration of 75 send EstJobDuration 75 and Duration 15.
		reqInfo.getInputs().put("Duration", new DataValue2(String.valueOf(owner.duration - owner.originalDuration)));

		owner.job.loadJobSummary(reqInfo);
		owner.dismiss();
	}

}
