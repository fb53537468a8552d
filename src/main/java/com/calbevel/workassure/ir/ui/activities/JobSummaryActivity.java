/*
 * Job summary list screen that reuses the base list behavior. It overrides checkUnsavedChanges to
 * return true, whatever the argument.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.os.Bundle;

public class JobSummaryActivity extends BaseListActivity {

	/* (non-Javadoc)
	 * @see com.calbevel.workassure.ir.ui.activities.BaseListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	/* (non-Javadoc)
	 * @see com.calbevel.workassure.ir.ui.activities.BaseStructuredActivity#checkUnsavedChanges(boolean)
	 */
	@Override
	public final boolean checkUnsavedChanges(boolean b) {
		// The flag is ignored; every call gives true.
		return true;
	}



}
