/*
 * Spinner adapter for source outlets that sorts its items by numeric OutletNum using the
 * comparator shared by its MoveOutletDialog.
 */
package com.calbevel.workassure.ir.ui.views;

import java.util.Collections;
import java.util.List;

import com.calbevel.workassure.ir.businesslogic.api.DataItem;

final class SourceOutletAdapter extends SortedItemAdapter {
	final MoveOutletDialog dialog;
	
	SourceOutletAdapter(MoveOutletDialog paramDialog, List paramLookupList, DataItem paramDataItem)
	{
		super(paramLookupList, paramDataItem, false);
		dialog = paramDialog;
		// Called after dialog is assigned, since sortItems reads the dialog's comparator.
		sortItems();
	}

	@Override
	protected final void sortItems() {
		Collections.sort(items, dialog.outletComparator);
	}
}
