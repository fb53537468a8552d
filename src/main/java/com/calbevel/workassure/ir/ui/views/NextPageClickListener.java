/*
 * Raises the dialog's daysBack by one, capped at maxDaysBack, and refreshes its text. With a cap
 * of 30, a press at 30 stays at 30.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class NextPageClickListener implements android.view.View.OnClickListener {

	NextPageClickListener(DateRangeDialog owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.daysBack++;
		if (owner.daysBack > owner.maxDaysBack) {
			owner.daysBack = owner.maxDaysBack;
		}
		owner.updateDaysText();
	}

	final DateRangeDialog owner;
}
