/*
 * Yes button handler for LogoutDialog: restarts the log off flow at its start step, where the sync
 * checkbox picks the next step.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class LogoffYesClickListener implements View.OnClickListener {
	final LogoutDialog logoffDialog;
	
	LogoffYesClickListener(LogoutDialog logoffDialog)
	{
		this.logoffDialog = logoffDialog;
	}

	@Override
	public final void onClick(View view) {
		logoffDialog.state = 0;
		logoffDialog.runLogoffFlow();
	}
}
