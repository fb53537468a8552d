/*
 * Orders outlet records by the integer form of their OutletNum value, so for example 9 sorts
 * before 10, unlike plain string order.
 */
package com.calbevel.workassure.ir.ui.views;

import java.util.Comparator;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;

final class OutletNumComparator implements Comparator {
	final MoveOutletDialog dialog;
	
	OutletNumComparator(MoveOutletDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final int compare(Object left, Object right) {
		Lookup l = (Lookup)left;
		Lookup r = (Lookup)right;
		return compareByOutletNum(l, r);
	}

	private static int compareByOutletNum(Lookup l, Lookup r)
	{
		int outletNum1 = StringUtils.toIntOrZero(l.getValue("OutletNum"));
		int outletNum2 = StringUtils.toIntOrZero(r.getValue("OutletNum"));
		// Compares explicitly instead of subtracting, so values of opposite sign and large size
		// cannot overflow the result.
		return (outletNum1 > outletNum2 ? 1 : (outletNum1 == outletNum2 ? 0 : -1));
	}
}
