/*
 * Row adapter for the equipment service screen that groups rows under divider headings of the form
 * "OutletNum - EquipmentID". The adapter base calls isValueChanged to decide whether a new heading
 * is due, and createValueRow builds the heading and records it in lastLabelValue for the next
 * comparison. Rows are sorted by outlet number and then by equipment id, and the whole order is
 * reversed when there is no header row.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.RowListAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class EquipmentSortedList extends RowListAdapter {
    final EquipmentServiceActivity activity;

    EquipmentSortedList(EquipmentServiceActivity activity) {
        super();
        this.activity = activity;
    }

    private static String outletLabel(Lookup lookup) {
        // Outlet 3 with id PUMP1 gives "3 - PUMP1"; a missing value appears as the text "null"
        // through string concatenation.
        return lookup.getValue("OutletNum") + " - " + lookup.getValue("EquipmentID");
    }

    @Override
    protected final boolean isValueChanged(Lookup lookup) {
        return !outletLabel(lookup).equals(lastLabelValue);
    }

    @Override
    protected final FieldModel createValueRow(Lookup lookup) {
        FieldModel item = new FieldModel(null);
        // This must be updated before returning, because isValueChanged compares each following
        // lookup against it.
        lastLabelValue = outletLabel(lookup);
        item.setDividerTitle(lastLabelValue);
        return item;
    }

    @Override
    protected final void sortRows(List items) {
        Comparator comparator1 = new OutletNumComparator(this);
        Comparator comparator2 = new EquipmentIdComparator(this);
        Collections.sort(items, new ChainedComparator(this, comparator1, comparator2));

        // Reversal turns the ascending outlet-then-id order into fully descending order.
        if (!hasHeaderRow)
            Collections.reverse(items);
    }
}
