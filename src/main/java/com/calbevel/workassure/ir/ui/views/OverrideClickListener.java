/*
 * Override button handler for BusinessRulesDialog: marks the dialog result as yes and, if the
 * dialog holds a request, resubmits it with Override set to 1. When the dialog's rules require a
 * reason, the selected reason is added as ReasonCode. The dialog is dismissed either way, after
 * any submission.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class OverrideClickListener implements View.OnClickListener
{
	final BusinessRulesDialog dialog;
	
	OverrideClickListener(BusinessRulesDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view)
	{
		dialog.selectedIndex = BusinessRulesDialog.RESULT_YES;
		if (dialog.request != null)
		{
			dialog.request.getInputs().put("Override", new DataValue2("1"));
			if (BusinessRulesDialog.hasReasonRequired(dialog.businessRules))
			{
				Lookup reason = (Lookup)dialog.reasonSpinner.getSelectedItem();
				// With no reason selected the request still goes out, just without ReasonCode.
				if (reason != null)
				{
					String reasonText = reason.getValue("Reason");
					DataValue2 dataValue = new DataValue2(reasonText, reason, dialog.reasonList.getDataSrcLookupColumns());
					dialog.request.getInputs().put("ReasonCode", dataValue);
				}
			}
			PhraseHelper.submitRequest(BusinessLogic.getInstance(), dialog.request, dialog.contentView.getContext());
		}
		dialog.dismiss();
	}
}
