/*
 * Lowers the dialog's daysForward by one, never below 0, and refreshes its text. A press at 0
 * leaves it at 0.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class PrevItemClickListener implements android.view.View.OnClickListener {

	PrevItemClickListener(DateRangeDialog owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.daysForward--;
		if (owner.daysForward < 0) {
			owner.daysForward = 0;
		}
		owner.updateDaysText();

	}

	final DateRangeDialog owner;
}
