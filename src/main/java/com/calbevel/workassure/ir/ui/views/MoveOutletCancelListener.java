/*
 * Cancel button handler for MoveOutletDialog; it dismisses the dialog without submitting any move
 * request.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class MoveOutletCancelListener implements View.OnClickListener {
	final MoveOutletDialog dialog;
	
	MoveOutletCancelListener(MoveOutletDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View arg0) {
		dialog.dismiss();
	}
}
