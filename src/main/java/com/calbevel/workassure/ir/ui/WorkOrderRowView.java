package com.calbevel.workassure.ir.ui;

import android.content.Context;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.views.ListRowView;

/** Represents a displayable work order row.
*/
final class WorkOrderRowView extends ListRowView
{
	final SortedRowListAdapter parent;
	
	WorkOrderRowView(SortedRowListAdapter aParent, Context context)
	{	super(context);
		parent = aParent;
	}
	
	/** Binds this view to a 'WorkOrder' data record; the parent's matching work order is shown in bold.
	*/
	@Override
	public final void bindRow(FieldModel aRowItem, String aRowName)
	{	super.bindRow(aRowItem, aRowItem.getValue("AccountID"));
		
		String woUID = aRowItem.getValue("WorkOrderUID");
		// With a null or empty WorkOrderUID the text appearance is left as it was.
		if (!StringUtils.isEmpty(woUID))
		{	if (woUID.equals(parent.currentWorkOrderUid))
				// Make it bold
				super.primaryText.setTextAppearance(getContext(), R.style.TextMedium_Bold); 
			else
				super.primaryText.setTextAppearance(getContext(), R.style.TextMedium); 
		}
		
		// setTextAppearance can also set a text color from its style, so the color is applied
		// after it to keep text_dark.
		super.primaryText.setTextColor(getResources().getColor(R.color.text_dark));
	}
}
