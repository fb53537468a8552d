/*
 * Orders Lookup rows by their "Ordinal" value, a dot-separated string, in descending order.
 * Segments are compared pairwise as text with the sign flipped, and when all shared segments
 * match, the longer string comes first.
 */
package com.calbevel.workassure.ir.framework.comparison;

import com.calbevel.workassure.ir.framework.model.Lookup;

import java.io.Serializable;
import java.util.Comparator;

public final class OrdinalComparator implements Comparator, Serializable {
	private static final long serialVersionUID = 1L;
    
	@Override
	public int compare(final Object lhs, final Object rhs) {
        int intRetval = 0;
        
        Lookup inputLookup1 = (Lookup) lhs;
        Lookup inputLookup2 = (Lookup) rhs;
        
        // Both Lookups must be non-null; a null Ordinal value on either side makes the pair equal.
        String strLHS = inputLookup1.getValue("Ordinal");
        String strRHS = inputLookup2.getValue("Ordinal");
                
        if (strLHS != null && strRHS != null) {
            
            // split drops trailing empty segments, so "1.2." splits the same way as "1.2".
            String[] arr1 = strLHS.split("\\.");
            String[] arr2 = strRHS.split("\\.");
            
            for (int i = 0; i < arr1.length && i < arr2.length; i++) {
                // Segments compare as text, not as numbers: "2" against "10" gives 1 from '2'
                // minus '1', which is flipped to -1, so "1.2" sorts before "1.10".
                intRetval = arr1[i].compareTo(arr2[i]);
                if (intRetval != 0) {
                    intRetval *= -1;
                    break;
                }
            }
            
            // equal common parts: the longer ordinal comes first
            if (intRetval == 0) {
                
                // Whole string lengths are compared, so "1.2.1" comes before "1.2" with -1, and
                // identical strings fall through with 0.
                if (strLHS.length() > strRHS.length()) {
                    intRetval = -1;
                } else if (strLHS.length() < strRHS.length()) {
                    intRetval = 1;
                }
            }
        }
        
        return intRetval;
    }

	private static int compareOrdinals(final Lookup lhs, final Lookup rhs) {
		int intRetVal = 0;
		
		String strLHS = lhs.getValue("Ordinal");
		String strRHS = rhs.getValue("Ordinal");
		
		if(strLHS != null && strRHS != null) {
			String[] arrLHS = strLHS.split("\\.");
			String[] arrRHS = strRHS.split("\\.");
			
			for(int i = 0; i < arrLHS.length && i < arrRHS.length; i++) {
				intRetVal = arrLHS[i].compareTo(arrRHS[i]);
				if(intRetVal != 0) {
					intRetVal *= -1;
					break;
				}
			}
			
			// Unlike compare, equal common parts with equal lengths give 1 here, so identical
			// ordinals are not reported as equal.
			if(intRetVal == 0) {
				if(strLHS.length() > strRHS.length()) {
					intRetVal = -1;
				} else {
					intRetVal = 1;
				}
			}
		}
		
		return intRetVal;
	}
	
	private static int compareOrdinalStrings(final String lhs, final String rhs) {
		int intRetVal = 0;
		
		if(lhs != null && rhs != null) {
			String[] arrLHS = lhs.split("\\.");
			String[] arrRHS = rhs.split("\\.");
			
			for(int i = 0; i < arrLHS.length && i < arrRHS.length; i++) {
				intRetVal = arrLHS[i].compareTo(arrRHS[i]);
				if(intRetVal != 0) {
					intRetVal *= -1;
					break;
				}
			}
			
			if(intRetVal == 0) {
				if(lhs.length() > rhs.length()) {
					intRetVal = -1;
				} else {
					intRetVal = 1;
				}
			}
		}
		
		return intRetVal;
	}
}
