/*
 * Turns each LayoutParamsSize value into a width and height pair of FILL_PARENT or WRAP_CONTENT
 * and installs it on a view. The params are built as one of four classes: TableRow, TableLayout,
 * LinearLayout or plain ViewGroup. Each method is a standalone switch over the same four cases,
 * and the methods differ only in which LayoutParams class they build. Only applyLinearParams is
 * visible outside the class, so outside callers get LinearLayout params.
 */
package com.calbevel.workassure.ir.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

/** Applies layout parameters for LayoutParamsSize enum values to views.
*/
public final class LayoutParamsHelper
{
	/** Sets a view's TableRow layout parameters.
	*/
	private static void applyTableRowParams(LayoutParamsSize size, View view)
	{	switch (size)
		{	case WidthFill_HeightFill:
				view.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthFill_HeightWrap:
				// The first word of the case names width and the second names height, so
				// WidthFill_HeightWrap stretches across the parent (FILL_PARENT is the older name
				// for MATCH_PARENT) while the height only fits the content.
				view.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
			case WidthWrap_HeightFill:
				view.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthWrap_HeightWrap:
				// A size matching none of the cases leaves the view's existing params untouched,
				// and a null size throws NullPointerException at the switch.
				view.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
		}
	}

	/** Sets a view's TableLayout layout parameters.
	*/
	private static void applyTableParams(LayoutParamsSize size, View view)
	{	switch (size)
		{	case WidthFill_HeightFill:
				view.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthFill_HeightWrap:
				// Every call builds a fresh params object, so margins, gravity or weights set
				// earlier on the view are dropped in favour of the new object's defaults.
				view.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
			case WidthWrap_HeightFill:
				// TableLayout.LayoutParams forces its width to FILL_PARENT whatever is passed in,
				// so the two Wrap width cases differ from the Fill ones only in height.
				view.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthWrap_HeightWrap:
				view.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
		}
	}

	/** Set the LinearLayout layout params on a view.
	*/
	static void applyLinearParams(LayoutParamsSize size, View view)
	{	switch (size)
		{	case WidthFill_HeightFill:
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthFill_HeightWrap:
				// LinearLayout params built with this constructor carry a weight of 0, so the view
				// takes no share of its LinearLayout's leftover space.
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
			case WidthWrap_HeightFill:
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthWrap_HeightWrap:
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
		}
	}
	
	/** Set the ViewGroup layout params on a view.
	*/
	private static void applyViewGroupParams(LayoutParamsSize size, View view)
	{	switch (size)
		{	case WidthFill_HeightFill:
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthFill_HeightWrap:
				// Plain ViewGroup.LayoutParams hold only width and height, with no margins and
				// none of the fields a specific container adds.
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
			case WidthWrap_HeightFill:
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthWrap_HeightWrap:
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
		}
	}
	
	/** Set the ViewGroup layout params on a view.
	*/
	private static void applyViewGroupLayout(LayoutParamsSize size, View view)
	{	switch (size)
		{	case WidthFill_HeightFill:
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthFill_HeightWrap:
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
			case WidthWrap_HeightFill:
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
				// WidthWrap_HeightFill sizes the width to the content and lets the height fill
				// whatever the parent offers.
				break;
			case WidthWrap_HeightWrap:
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
		}
	}
	
	/** Set the LinearLayout layout params on a view.
	*/
	private static void applyLinearLayout(LayoutParamsSize size, View view)
	{	switch (size)
		{	case WidthFill_HeightFill:
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthFill_HeightWrap:
				// This builds the same LinearLayout params, case for case, as applyLinearParams,
				// with weight again left at 0.
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
			case WidthWrap_HeightFill:
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthWrap_HeightWrap:
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
		}
	}
	
	/** Set the TableLayout layout params on a view.
	*/
	private static void applyTableLayout(LayoutParamsSize size, View view)
	{	switch (size)
		{	case WidthFill_HeightFill:
				view.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthFill_HeightWrap:
				view.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
			// The width passed here is overridden to FILL_PARENT by TableLayout.LayoutParams, just
			// as in applyTableParams.
			case WidthWrap_HeightFill:
				view.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthWrap_HeightWrap:
				view.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
		}
	}
	
	/** Set the TableRow layout params on a view.
	*/
	private static void applyTableRowLayout(LayoutParamsSize size, View view)
	{	switch (size)
		{	case WidthFill_HeightFill:
				view.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthFill_HeightWrap:
				// The two-argument TableRow constructor leaves the column unset and the span at 1,
				// so the cell goes to the next free column and covers one column.
				view.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
			case WidthWrap_HeightFill:
				view.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			case WidthWrap_HeightWrap:
				view.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
		}
	}
}
