/*
 * Orders Lookup rows by their "PaddedJobID" value. All digit characters are joined and turned into
 * an Integer through StringUtils.toIntOrZero, and only when those Integers are equal do the
 * remaining non-digit characters decide, by plain text comparison.
 */
package com.calbevel.workassure.ir.framework.comparison;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.io.Serializable;
import java.util.Comparator;

@SuppressWarnings("unchecked") 
public final class PaddedJobIdComparator implements Comparator, Serializable {
    
	private static final long serialVersionUID = 1L;
	private String attributeName = "PaddedJobID";

    @Override
    public final int compare(final Object obj1, final Object obj2) {
        Lookup inputLookup1 = (Lookup) obj1;
        Lookup inputLookup2 = (Lookup) obj2;
        return comparePaddedIds(inputLookup1, inputLookup2);
    }

    public final int comparePaddedIds(final Lookup inputLookup1, final Lookup inputLookup2) {
        int intRetval = 0;
        String _paddedLhs = inputLookup1.getValue(this.attributeName);
        String _paddedRhs = inputLookup2.getValue(this.attributeName);
        // A null ID on either side makes the pair equal; a null Lookup throws NullPointerException
        // from getValue.
        if ((_paddedLhs != null) && (_paddedRhs != null)) {
        	intRetval = extractNumber(_paddedLhs).compareTo(extractNumber(_paddedRhs));
        	
        	if (intRetval == 0) {
            
	            String nonZeroLhs = extractNonDigits(_paddedLhs);
	            String nonZeroRhs = extractNonDigits(_paddedRhs);
	            intRetval = nonZeroLhs.compareTo(nonZeroRhs);
        	}
        }
        return intRetval;
    }

    private static Integer extractNumber(final String s) {
        StringBuilder sb = new StringBuilder("");
        // Digits are gathered from anywhere in the string; for example, "AB0042" yields "0042" and
        // "A1B2" yields "12". Character.isDigit also accepts non-ASCII digits.
        for (char c : s.toCharArray()) {
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return StringUtils.toIntOrZero(sb.toString());
    }

    /**
     * The tie-breaker keeps the other characters in their order; for example, "AB0042" gives "AB"
     * and "J-17a" gives "J-a".
     */
    private static String extractNonDigits(final String s) {
        StringBuilder sb = new StringBuilder("");
        for (char c : s.toCharArray()) {
            if (!Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
