/*
 * Raises the dialog's daysForward by one, capped at maxDaysForward, and refreshes its text. With a
 * cap of 7, a press at 7 stays at 7.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class NextItemClickListener implements android.view.View.OnClickListener {

	NextItemClickListener(DateRangeDialog owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.daysForward++;
		if (owner.daysForward > owner.maxDaysForward) {
			owner.daysForward = owner.maxDaysForward;
		}
		owner.updateDaysText();
	}

	final DateRangeDialog owner;
}
