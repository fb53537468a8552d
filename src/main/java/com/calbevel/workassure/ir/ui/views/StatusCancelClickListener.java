/*
 * Records RESULT_CANCELED (0) before dismissing, so getResultCode read after dismissal reports a
 * cancel.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class StatusCancelClickListener implements android.view.View.OnClickListener {

	StatusCancelClickListener(StatusPopupDialog owner1) {
		owner = owner1;
	}

	public final void onClick(View v) {
		owner.resultCode = StatusPopupDialog.RESULT_CANCELED;
		owner.dismiss();

	}

	final StatusPopupDialog owner;
}
