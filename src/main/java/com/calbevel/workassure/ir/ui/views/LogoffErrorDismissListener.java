/*
 * Dismiss listener that LogoutDialog.runLogoffFlow attaches to the business rules dialog it shows
 * after a failed log off request; it keeps references to both dialogs.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class LogoffErrorDismissListener implements DialogInterface.OnDismissListener {
	final LogoutDialog logoffDialog;
	final BusinessRulesDialog errorDialog;
	
	LogoffErrorDismissListener(LogoutDialog paramLogoffDialog, BusinessRulesDialog paramErrorDialog)
	{
		logoffDialog = paramLogoffDialog;
		errorDialog = paramErrorDialog;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Nothing is done once the business rules dialog closes.
		if (errorDialog.getSelectedIndex() == BusinessRulesDialog.RESULT_NO) {
		}
	}
}
