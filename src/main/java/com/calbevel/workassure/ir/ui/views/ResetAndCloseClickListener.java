package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class ResetAndCloseClickListener implements View.OnClickListener {

	ResetAndCloseClickListener(DateRangeDialog owner1) {
		owner = owner1;
	}

	public final void onClick(View v) {
		owner.saveDefaultRange();
		owner.saveShowNextTime();
		// Set before dismiss so dismissal handlers already read RESULT_OK.
		owner.result = DateRangeDialog.RESULT_OK;
		owner.dismiss();

	}

	final DateRangeDialog owner;
}
