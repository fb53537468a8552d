/*
 * Lowers the dialog's duration by one step, keeping it no more than MAX_DRIFT below the original
 * and at least zero, then refreshes the display.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class DurationMinusListener implements View.OnClickListener {

	private final ChangeEstimateDialog owner;

	DurationMinusListener(
		ChangeEstimateDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(
		View v)
	{
		owner.duration -= ChangeEstimateDialog.STEP_MINUTES;
		if (Math.abs(owner.originalDuration - owner.duration) > ChangeEstimateDialog.MAX_DRIFT) {
			owner.duration = owner.originalDuration - ChangeEstimateDialog.MAX_DRIFT;
		}
		// An original of 20 steps down through 15, 10, 5 and 0, then stays at 0.
		if (owner.duration < 0) {
			owner.duration = 0;
		}

		owner.updateDisplay();
	}

}
