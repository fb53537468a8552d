package com.calbevel.workassure.ir.ui;

import android.view.View;

/** Width and height presets for a view's layout parameters; LayoutParamsHelper turns them into params.
*/
public enum LayoutParamsSize
{	WidthFill_HeightFill,
	WidthFill_HeightWrap,
	WidthWrap_HeightFill,
	WidthWrap_HeightWrap;

	/** Set LinearLayout params of this size on a view (the view's parent is a LinearLayout).
	*/
	public void applyTo(View view)
	{	LayoutParamsHelper.applyLinearParams(this, view);
	}
}
