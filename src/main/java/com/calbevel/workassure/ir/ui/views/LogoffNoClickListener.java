/*
 * Handles the No button of LogoutDialog by calling closeDialog, which unregisters the response
 * receiver before dismissing.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class LogoffNoClickListener implements View.OnClickListener {
	final LogoutDialog logoffDialog;
	
	LogoffNoClickListener(LogoutDialog logoffDialog)
	{
		this.logoffDialog = logoffDialog;
	}

	@Override
	public final void onClick(View view) {
		logoffDialog.closeDialog();
	}
}
