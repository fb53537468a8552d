/*
 * Raises the dialog's duration by one step, capped at MAX_DRIFT above the original, then refreshes
 * the display; an original of 60 stops at 90.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class DurationPlusListener implements View.OnClickListener {

	private final ChangeEstimateDialog owner;

	DurationPlusListener(
		ChangeEstimateDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(
		View v)
	{
		owner.duration += ChangeEstimateDialog.STEP_MINUTES;
		if (Math.abs(owner.originalDuration - owner.duration) > ChangeEstimateDialog.MAX_DRIFT) {
			owner.duration = owner.originalDuration + ChangeEstimateDialog.MAX_DRIFT;
		}

		owner.updateDisplay();
	}

}
