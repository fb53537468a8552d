/*
 * List screen whose canSave accepts every save, whether or not a record was created or changed.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.os.Bundle;

public class MoneyCollectedActivity extends BaseListActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}
	
    public final boolean canSave(boolean recordCreatedOrChanged) {
    	// Saving is always allowed here
    	return true;
    }
}
