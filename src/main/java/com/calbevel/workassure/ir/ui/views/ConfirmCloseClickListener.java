package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class ConfirmCloseClickListener implements View.OnClickListener {

	ConfirmCloseClickListener(DateRangeDialog owner1) {
		owner = owner1;
	}

	public final void onClick(View v) {
		// Set before dismiss so dismissal handlers already read RESULT_CANCEL.
		owner.result = DateRangeDialog.RESULT_CANCEL;
		owner.dismiss();

	}

	final DateRangeDialog owner;
}
