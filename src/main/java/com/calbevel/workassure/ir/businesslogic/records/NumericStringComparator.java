package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.Comparator;

final class NumericStringComparator implements Comparator {
       /**
        * Both arguments are cast to String, so any other type throws ClassCastException.
        */
       @Override public final int compare(Object o1, Object o2) {
           String left = (String) o1;
           String right = (String) o2;
           return Double.valueOf(StringUtils.toDoubleOrZero(left)).compareTo(Double.valueOf(StringUtils.toDoubleOrZero(right)));
       }

       /**
        * Same comparison as compare, taking typed strings.
        */
       private static int compareAsNumbers(String leftStr, String rightStr) {
           double left = StringUtils.toDoubleOrZero(leftStr);
           double right = StringUtils.toDoubleOrZero(rightStr);
           return (Double.valueOf(left)).compareTo(Double.valueOf(right));
       }
   }
