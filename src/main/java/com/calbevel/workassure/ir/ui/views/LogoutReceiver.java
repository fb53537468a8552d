/*
 * Receives the response broadcasts that LogoutDialog registers it for while started. A
 * Synchronized response ends the sync step: progress is hidden, the sync box is cleared and a
 * confirmation asks whether to continue, with LogoffConfirmListener then resuming at the log off
 * step or closing the dialog.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calbevel.workassure.ir.ui.PhraseHelper;

final class LogoutReceiver extends BroadcastReceiver {
	final LogoutDialog dialog;

	LogoutReceiver(LogoutDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.calbevel.workassure.ir.Response")) {
			if (intent.hasExtra("Response")) {
				final String name = intent.getStringExtra("Response");
				if ("Synchronized".equals(name)) {

					dialog.syncProgress.setVisibility(View.GONE);
					// Clearing the box stops a later restart of the flow from syncing again.
					dialog.syncCheckBox.setChecked(false);
					String question = PhraseHelper.getPhrase("MsgConfirmLogOff", "Continue log off?");
					final ConfirmationDialog resultDialog = new ConfirmationDialog(context);
					resultDialog.setMessage(question);
					resultDialog.setOnDismissListener(new LogoffConfirmListener(this, resultDialog));
					resultDialog.show();
				}
			}
		}
	}
}
