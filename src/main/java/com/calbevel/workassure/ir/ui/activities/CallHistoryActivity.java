/*
 * Opens the manual-call edit screen for the ActionLogManualCall action in a call history list.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;

import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.framework.model.Lookup;

public class CallHistoryActivity extends BaseListActivity {

	@Override
	protected final void handleScreenAction(ActionDefinition action, Lookup record) {
		// Every other screen action is ignored because the inherited handler is never called, and
		// no UID is passed even when a record is given.
		if ("ActionLogManualCall".equals(action.getKey())) {
			Intent intent = new Intent(this, LogManualCallEditActivity.class);
			intent.putExtra("ScreenId", action.getScreenName());
			intent.putExtra("Action", action.getKey());
			startActivity(intent);
		}
	}

}
