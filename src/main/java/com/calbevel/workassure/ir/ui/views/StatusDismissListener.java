/*
 * Attached by StatusPopupDialog.showResult to each rules dialog it opens. On dismissal, it
 * compares that dialog's selected index with BusinessRulesDialog.RESULT_NO.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class StatusDismissListener implements android.content.DialogInterface.OnDismissListener {

	StatusDismissListener(StatusPopupDialog owner1) {
		owner = owner1;
	}

	public final void onDismiss(DialogInterface arg0) {
		if (owner.messageDialog.getSelectedIndex() == BusinessRulesDialog.RESULT_NO) {
		}
	}

	final StatusPopupDialog owner;
}
