/*
 * Orders Lookups with a primary comparator and consults the secondary one only when the primary
 * reports a tie.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.Comparator;

final class ChainedComparator implements Comparator {
    final EquipmentSortedList sortedList;
    final Comparator primary;
    final Comparator secondary;

    ChainedComparator(EquipmentSortedList sortedList, Comparator primary, Comparator secondary) {
        this.sortedList = sortedList;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Equal outlet numbers, for example, give 0 from the primary comparator, so the equipment id
     * comparator decides their order.
     */
    private int compareChained(Lookup a, Lookup b) {
        int result = this.primary.compare(a, b);
        if (result != 0)
            return result;
        else
            return this.secondary.compare(a, b);
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        return this.compareChained((Lookup)lhs, (Lookup)rhs);
    }
}
