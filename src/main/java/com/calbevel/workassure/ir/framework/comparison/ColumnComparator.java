/*
 * Orders Lookup rows by one report column, choosing a numeric or text comparator from the column's
 * data type once in the constructor and then forwarding every compare call to it. The sort
 * direction is applied here by flipping the sign of the delegate's result, so the delegates
 * themselves only need to order one way.
 */
package com.calbevel.workassure.ir.framework.comparison;

import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.Comparator;

// dynamically set the comparator
public final class ColumnComparator implements Comparator {
    
    private boolean ascending = true;
    private DataItem column = null;
    private Comparator delegate = null;

    @Override
    public final int compare(final Object obj1, final Object obj2) {

        Lookup _product1 = (Lookup) obj1;
        Lookup _product2 = (Lookup) obj2;

        int intRetval = 0;

        // With no delegate, every pair counts as equal.
        if (delegate == null) {
            intRetval = 0;
        } else {
            intRetval = delegate.compare(_product1, _product2);
            // Negating turns an ascending result into a descending one; for example, a delegate
            // result of 3 becomes -3.
            if (!ascending) {
                intRetval *= -1;
            }
        }
        return intRetval;
        
    }

    /**
     * Uses a numeric comparison for numeric data types and a text comparison otherwise.
     */
    public ColumnComparator(final DataItem _column, final boolean _ascending) {

        this.ascending = _ascending;
        this.column = _column;

        String attributeName  = _column.getKey();
        String dataType = _column.getDataType();
        
        // The match is exact and case-sensitive: a data type of "Currency" sorts numerically,
        // while "currency" or a null data type falls to the text comparator.
        if ("Integer".equals(dataType) ||
                "Long".equals(dataType) ||
                "Decimal".equals(dataType) ||
                "Double".equals(dataType) ||
                "Currency".equals(dataType)) {
            delegate = new NumericComparator(attributeName);
        } else {
            delegate = new TextComparator(attributeName);
        }
    }

    private int compareValues(final Lookup _product1, final Lookup _product2) {

        int intRetval = 0;

        if (delegate == null) {
            intRetval = 0;
        } else {
            intRetval = delegate.compare(_product1, _product2);
            if (!ascending) {
                intRetval *= -1;
            }
        }
        return intRetval;
    }
}
