/*
 * Lowers the dialog's daysBack by one, never below 0, and refreshes its text. A press at 0 stays
 * at 0.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class PrevPageClickListener implements android.view.View.OnClickListener {

	PrevPageClickListener(DateRangeDialog owner) {
		this.owner = owner;
	}

	public final void onClick(View arg0) {
		owner.daysBack--;
		if (owner.daysBack < 0) {
			owner.daysBack = 0;
		}
		owner.updateDaysText();
	}

	final DateRangeDialog owner;
}
