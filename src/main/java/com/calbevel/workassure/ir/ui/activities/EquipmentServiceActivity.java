package com.calbevel.workassure.ir.ui.activities;

import android.widget.BaseAdapter;

/**
 * Read-only summary of the job's equipment and services (ScreenEquipmentService, source
 * "EquipServiceSummary"), grouped under "OutletNum - EquipmentID" dividers.
 */
public class EquipmentServiceActivity extends BaseListActivity {

	@Override
	protected final BaseAdapter createAdapter() {
		return new EquipmentSortedList(this);
	}

}
