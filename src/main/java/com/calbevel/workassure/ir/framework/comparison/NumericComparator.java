package com.calbevel.workassure.ir.framework.comparison;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.io.Serializable;
import java.util.Comparator;

public final class NumericComparator implements Comparator, Serializable {
	private static final long serialVersionUID = 1L;
	
	private String attributeName = null;

    @Override
    public final int compare(final Object obj1, final Object obj2) {
        int intRetval = 0;
        Lookup inputLookup1 = (Lookup) obj1;
        Lookup inputLookup2 = (Lookup) obj2;
        // If either Lookup is null, the pair counts as equal rather than throwing.
        if ((inputLookup1 != null) && (inputLookup2 != null)) {
            String sourceLhs = inputLookup1.getValue(this.attributeName);
            String sourceRhs = inputLookup2.getValue(this.attributeName);
            Double intLhs = StringUtils.toDoubleOrZero(sourceLhs);
            Double intRhs = StringUtils.toDoubleOrZero(sourceRhs);
            // Double.compareTo gives a total order: NaN sorts above every other value, and -0.0
            // sorts below 0.0.
            intRetval = intLhs.compareTo(intRhs);
        }
        return intRetval;
    }

    public NumericComparator(final String _attribute) {
        // attribute names are trimmed to avoid trailing or leading blanks
        if (_attribute != null) {
            this.attributeName = _attribute.trim();
        }
    }

    private int compareNumeric(final Lookup _product1, final Lookup _product2) {

        // supports Null
        int retVal = 0;

        if ((_product1 != null) && (_product2 != null)) {
            String s1 = _product1.getValue(attributeName);
            String s2 = _product2.getValue(attributeName);
            Double intli1 = StringUtils.toDoubleOrZero(s1);
            Double intli2 = StringUtils.toDoubleOrZero(s2);
            retVal = intli1.compareTo(intli2);
        }
        return retVal;
    }

}
