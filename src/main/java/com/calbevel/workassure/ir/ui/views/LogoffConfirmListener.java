package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class LogoffConfirmListener implements DialogInterface.OnDismissListener {
	final LogoutReceiver receiver;
	final ConfirmationDialog resultDialog;
	
	LogoffConfirmListener(LogoutReceiver paramReceiver, ConfirmationDialog paramResultDialog)
	{
		receiver = paramReceiver;
		resultDialog = paramResultDialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// RESULT_YES continues straight to the log off step. Any other result resets to the
		// start and closes the dialog.
		if (resultDialog.getResult() == ConfirmationDialog.RESULT_YES)
		{
			// 3 and 0 match LogoutDialog's STATE_LOGOFF and STATE_START.
			receiver.dialog.state = 3;
			receiver.dialog.runLogoffFlow();
		}
		else
		{
			receiver.dialog.state = 0;
			receiver.dialog.closeDialog();
		}
	}
}
