/*
 * Closes the return reason dialog on Cancel without touching its request, so getResultCode keeps
 * its prior value.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class ReasonCancelClickListener implements android.view.View.OnClickListener {

	ReasonCancelClickListener(ReturnReasonDialog owner1) {
		owner = owner1;
	}

	public final void onClick(View v) {
		owner.dismiss();
	}

	final ReturnReasonDialog owner;
}
