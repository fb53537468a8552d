/*
 * Orders Lookup items by the text the owning adapter displays for them.
 */
package com.calbevel.workassure.ir.ui.views;

import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.Comparator;

final class TextItemComparator implements Comparator 
{
    final SortedItemAdapter owner;

    TextItemComparator(SortedItemAdapter owner)
    {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2) 
    {
        Lookup l1, l2;
        int result;
        
        l1 = (Lookup)o1;
        l2 = (Lookup)o2;
        result = compareTexts(l1, l2);

        return result;
    }
    
    private final int compareTexts(Lookup l1, Lookup l2)
    {
        int result;
        
        String s1 = owner.formatItem(l1);
        String s2 = owner.formatItem(l2);
        // String.compareTo compares UTF-16 code units and is case-sensitive, so "Zeta" sorts
        // before "alpha" because 'Z' (90) is below 'a' (97).
        result = (s1.compareTo(s2));
        return result;
    }
}
