package com.calbevel.workassure.ir.ui.activities;

import android.os.Bundle;

import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.FieldChangeListener;
import com.calbevel.workassure.ir.ui.views.ReturnReasonDialog;

/**
 * Editor for one equipment item (ScreenEquipmentAdd, ScreenEquipmentEdit: outlet, type, ID).
 * The type row and the ID row (an autocomplete filtered by the type's category) have their own
 * row views.
 */
public class EquipmentEditActivity extends BaseEditActivity {

	/**
	 * Told of every field change, by the adapter and by the ID autocomplete row.
	 */
	FieldChangeListener fieldChangeListener = new EquipmentSelectionListener(this);

	/**
	 * Set when the equipment type changed, so the ID row clears its text.
	 */
	boolean typeChanged = false;

	/**
	 * The last equipment ID handled; choosing it again changes nothing.
	 */
	String lastEquipmentId;

	/**
	 * Category of the chosen equipment type; empty offers the IDs of every category.
	 */
	String selectedCategory = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter exists once super.onCreate has run. Registered once, not on every refresh.
		adapter.addRowRenderer(new EquipTypeRowFactory(this));
		adapter.addRowRenderer(new EquipIdRowFactory(this));
	}

	@Override
	protected final void onRefresh() {
		super.onRefresh();

		adapter.setSelectionListener(fieldChangeListener);
	}

	/**
	 * Saves as BaseEditActivity does, except when the change returns equipment that needs a return
	 * reason (MsgErrEquipReturnReasonReq): then the reasons are offered for the same request, and
	 * once the reason has been sent DismissFinisher closes the editor.
	 */
	@Override
	public final boolean saveAll() {
		if (!hasRows() || adapter == null || this.service == null
				|| (screenDefinition.isWorkOrderScreen() && !canEdit())) {
			return false;
		}

		// A null request means a field failed validation, which has already been shown.
		RequestInfo request = buildRequest();
		if (request == null) {
			return false;
		}
		if (record != null) {
			request.setOriginalData(record);
		}
		request.setAction(actionName);

		OperationResult response = dataSource.loadJobSummary(request);
		if (response == null) {
			return false;
		}
		if (response.getStatus() == ResultState.Successful) {
			Toaster.show(this, savedMessage);
			saveButton.setEnabled(false);
			adapter.markAllClean();
			if (finishOnSave) {
				finish();
			}
			return true;
		}

		if (response.hasEntry("MsgErrEquipReturnReasonReq")) {
			ReturnReasonDialog dialog = new ReturnReasonDialog(this);
			dialog.loadReasons(request);
			dialog.setOnDismissListener(new DismissFinisher(this, dialog));
			dialog.show();
		} else {
			showResults(response.getEntries(), request);
		}
		return false;
	}

}
