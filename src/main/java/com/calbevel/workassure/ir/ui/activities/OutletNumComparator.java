/*
 * Orders Lookups by OutletNum as a number rather than as text.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.Comparator;

final class OutletNumComparator implements Comparator {
    final EquipmentSortedList sortedList;

    OutletNumComparator(EquipmentSortedList sortedList) {
        this.sortedList = sortedList;
    }

    private static int compareOutletNum(Lookup a, Lookup b) {
        String arg0 = a.getValue("OutletNum");
        String arg1 = b.getValue("OutletNum");

        // A missing outlet number on either side counts as equal.
        if (arg0 == null || arg1 == null)
            return 0;
        else
            return Double.valueOf(StringUtils.toDoubleOrZero(arg0)).compareTo(Double.valueOf(StringUtils.toDoubleOrZero(arg1)));
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        return OutletNumComparator.compareOutletNum((Lookup)lhs, (Lookup)rhs);
    }
}
