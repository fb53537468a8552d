package com.calbevel.workassure.ir.ui.activities;

/**
 * Previous visits at the customer's address (ScreenPreviousVisit, source "PreviousVisit"). A row
 * tap makes that visit the previous work order of the session and opens its menu.
 */
public class HistoryActivity extends BaseListActivity {

	@Override
	protected final void setupList() {
		super.setupList();

		// The rows open a previous visit instead of an edit screen.
		listAdapter.setActionListener(new HistoryRowListener(this));
	}

}
