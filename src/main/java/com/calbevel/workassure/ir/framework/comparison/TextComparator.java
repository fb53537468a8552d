/*
 * Orders Lookup rows by one attribute with String.compareTo, which compares UTF-16 code units, so
 * it is case-sensitive and "B" sorts before "a".
 */
package com.calbevel.workassure.ir.framework.comparison;

import com.calbevel.workassure.ir.framework.model.Lookup;

import java.io.Serializable;
import java.util.Comparator;

@SuppressWarnings("unchecked")
public final class TextComparator implements Comparator, Serializable {
    
	private static final long serialVersionUID = 1L;
	
	private String attributeName = null;

    @Override
    public final int compare(final Object obj1, final Object obj2) {
        int intRetval = 0;
        Lookup inputLookup1 = (Lookup) obj1;
        Lookup inputLookup2 = (Lookup) obj2;
        // Null Lookups make the pair equal, but both attribute values must be non-null, because
        // compareTo throws NullPointerException otherwise.
        if ((inputLookup1 != null) && (inputLookup2 != null)) {
            String strLhs = inputLookup1.getValue(this.attributeName);
            String strRhs = inputLookup2.getValue(this.attributeName);
            intRetval = strLhs.compareTo(strRhs);
        }
        return intRetval;
    }

    public TextComparator(final String _attribute) {
        // Unlike NumericComparator, the name is not trimmed, so " Name " is looked up with its
        // blanks.
        if (_attribute != null) {
            this.attributeName = _attribute;
        }
    }

    private int compareText(final Lookup _product1, final Lookup _product2) {
        int intRetval = 0;
        if ((_product1 != null) && (_product2 != null)) {
            String s1 = _product1.getValue(attributeName);
            String s2 = _product2.getValue(attributeName);
            intRetval = s1.compareTo(s2);
        }
        return intRetval;
    }

}
