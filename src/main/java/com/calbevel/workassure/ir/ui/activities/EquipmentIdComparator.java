/*
 * Orders Lookups by their EquipmentID text, using plain string comparison.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.Comparator;

final class EquipmentIdComparator implements Comparator {
    final EquipmentSortedList sortedList;

    EquipmentIdComparator(EquipmentSortedList sortedList) {
        this.sortedList = sortedList;
    }

    private static int compareEquipmentId(Lookup a, Lookup b) {
        String arg0 = a.getValue("EquipmentID");
        String arg1 = b.getValue("EquipmentID");

        // A missing id on either side counts as equal, so such rows keep the order the secondary
        // sort leaves them in. Because the compare is by string, "10" sorts before "9".
        if (arg0 == null || arg1 == null)
            return 0;
        else
            return arg0.compareTo(arg1);
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        return EquipmentIdComparator.compareEquipmentId((Lookup)lhs, (Lookup)rhs);
    }
}
