/*
 * Job details edit screen that reuses the base edit behavior. It turns finishOnSave off after
 * super.onCreate, so the base setup cannot reset it.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.os.Bundle;

public class JobDetailsActivity extends BaseEditActivity {

	/* (non-Javadoc)
	 * @see com.calbevel.workassure.ir.ui.activities.BaseEditActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishOnSave = false;
	}
}
