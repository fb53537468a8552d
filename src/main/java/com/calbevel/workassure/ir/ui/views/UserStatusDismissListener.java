/*
 * Listens for a StatusPopupDialog2 being dismissed and checks whether its message dialog's
 * selected index equals BusinessRulesDialog.RESULT_NO.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class UserStatusDismissListener implements DialogInterface.OnDismissListener {

	private final StatusPopupDialog2 owner;

	UserStatusDismissListener(
		StatusPopupDialog2 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onDismiss(
		DialogInterface dialog)
	{
		if (owner.messageDialog.getSelectedIndex() == BusinessRulesDialog.RESULT_NO) {
		}
	}
}
