package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class ConfirmCloseClickListener implements View.OnClickListener {

	ConfirmCloseClickListener(DateRangeDialog owner1) {
		owner = owner1;
	}

	public final void onClick(View v) {
		// Set before dismiss so dismissal handlers already read mode 1.
		owner.rangeMode = 1;
		owner.dismiss();

	}

	final DateRangeDialog owner;
}
