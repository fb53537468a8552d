/*
 * Orders Lookup items by the numeric value of the text the owning adapter displays for them.
 */
package com.calbevel.workassure.ir.ui.views;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.Comparator;

final class NumericItemComparator implements Comparator 
{
    final SortedItemAdapter owner;

    NumericItemComparator(SortedItemAdapter owner)
    {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2) 
    {
        Lookup l1, l2;
        int result;
        
        l1 = (Lookup)o1;
        l2 = (Lookup)o2;
        result = compareNumbers(l1, l2);

        return result;
    }
    
    private final int compareNumbers(Lookup l1, Lookup l2)
    {
        int result;
        
        // Text from formatItem is compared, not a raw field, so the order follows the descriptor's
        // display columns.
        String s1 = owner.formatItem(l1);
        String s2 = owner.formatItem(l2);
        Double d1 = Double.valueOf(StringUtils.toDoubleOrZero(s1));
        Double d2 = Double.valueOf(StringUtils.toDoubleOrZero(s2));
        // Double.compareTo gives numeric order: "9" sorts before "10", where plain text order
        // would put "10" first.
        result = (d1.compareTo(d2));
        return result;
    }
}
