/*
 * Edit screen built on BaseEditActivity that sets the inherited finishOnSave flag to false after
 * the base setup.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.os.Bundle;

public class SubscriberActivity extends BaseEditActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishOnSave = false;
	}
}
