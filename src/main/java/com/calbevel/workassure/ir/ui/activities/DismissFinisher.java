/*
 * Closes the equipment edit activity once the return reason dialog is dismissed, but only when
 * that dialog reports RESULT_OK.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;

import com.calbevel.workassure.ir.ui.views.ReturnReasonDialog;

final class DismissFinisher implements DialogInterface.OnDismissListener {
	final EquipmentEditActivity activity;
	final ReturnReasonDialog dialog;

	DismissFinisher(EquipmentEditActivity activity, ReturnReasonDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Reads the result from the stored dialog, not from the interface passed in.
		if (this.dialog.getResultCode() == Activity.RESULT_OK) {
			activity.finish();
		}
	}
}
