/*
 * Save handler for MoveOutletDialog: builds an EquipmentServiceMove request with action
 * ActionEquipServiceMove from the four spinner selections, taking OutletNum from the source and
 * target outlets and Code from the type and action. It then submits the request with
 * PhraseHelper.submitRequest and dismisses the dialog. If any spinner has no selection, the dialog
 * stays open and nothing is sent.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class MoveOutletSaveListener implements View.OnClickListener {
	final MoveOutletDialog dialog;
	
	MoveOutletSaveListener(MoveOutletDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View arg0) {
		RequestInfo requestInfo = new RequestInfo("EquipmentServiceMove");
		requestInfo.setAction("ActionEquipServiceMove");

		// Every spinner needs a selection. A null item returns here, before anything is submitted.
		final Lookup sourceOutlet = (Lookup)dialog.sourceSpinner.getSelectedItem();
		if (sourceOutlet == null) return;
		requestInfo.getInputs().put("SrcOutlet", new DataValue2(sourceOutlet.getValue("OutletNum")));
		final Lookup targetOutlet = (Lookup)dialog.targetSpinner.getSelectedItem();
		// For example, with source 5 chosen and no target, SrcOutlet is already in the request,
		// but the request is dropped on return and never sent.
		if (targetOutlet == null) return;
		requestInfo.getInputs().put("DstOutlet", new DataValue2(targetOutlet.getValue("OutletNum")));
		final Lookup type = (Lookup)dialog.typeSpinner.getSelectedItem();
		if (type == null) return;
		requestInfo.getInputs().put("TypeInfo", new DataValue2(type.getValue("Code")));
		final Lookup action = (Lookup)dialog.actionSpinner.getSelectedItem();
		if (action == null) return;
		requestInfo.getInputs().put("ActionInfo", new DataValue2(action.getValue("Code")));

		PhraseHelper.submitRequest(dialog.api, requestInfo, dialog.rootView.getContext());

		dialog.dismiss();
	}

}
