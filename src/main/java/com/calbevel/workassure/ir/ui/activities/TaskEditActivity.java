/*
 * Keeps dependent lists on the task edit screen in step with two selections. The outlet choice
 * fills "TaskUpsellList" from "TaskUpsellTable", and the status choice fills or hides
 * "TaskReasonList". Both updates run after data loads and store the last model handled in
 * lastOutlet or lastStatus, so an unchanged selection skips the data source query.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.FieldChangeListener;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.field.FieldViewModel;

import java.util.List;
import java.util.Map;

public class TaskEditActivity extends BaseEditActivity {
	Lookup lastOutlet = null;
	Lookup lastStatus = null;

	private FieldChangeListener fieldListener = new TaskEditListener(this);

	@Override
	protected final void onRefresh() {
		super.onRefresh();

		// Set after the base refresh, so this listener is the one in place once refreshing ends.
		adapter.setSelectionListener(fieldListener);
	}

	@Override
	protected final void loadData() {
		super.loadData();

		List<FieldViewModel> fields = adapter.getRows();

		FieldViewModel field = PhraseHelper.findItemByName(fields, "TaskOutletList");
		// Only a field that already holds a selected model triggers a lookup; an empty selection
		// leaves the dependent list as loaded.
		if (field != null && field.getModel() != null) {
			updateUpsell(field);
		}

		// Update status reasons
		field = PhraseHelper.findItemByName(fields, "TaskStatusList");
		if (field != null && field.getModel() != null) {
			updateStatusReasons(field);
		}
	}

	/**
	 * Refreshes the upsell and status reason lists from the current field values
	 */
	private void updateSaveVisibility() {
		List<FieldViewModel> fields = adapter.getRows();

		FieldViewModel field = PhraseHelper.findItemByName(fields, "TaskOutletList");
		if (field != null && field.getModel() != null) {
			updateUpsell(field);
		}

		// Update status reasons
		field = PhraseHelper.findItemByName(fields, "TaskStatusList");
		if (field != null && field.getModel() != null) {
			updateStatusReasons(field);
		}
	}

	/**
	 * Update the value of the task reason list based on the value of status
	 */
	final void updateStatusReasons(final FieldViewModel field) {
		// A null field returns at once. A status equal to the previous one also returns, so repeat
		// calls cost no query.
		if (field == null || (lastStatus != null && lastStatus.equals(field.getModel()))) {
			return;
		}

		// Stored before the reason row is looked up, so it is remembered even when that row is
		// absent.
		lastStatus = field.getModel();

		FieldViewModel rfield = PhraseHelper.findItemByName(adapter.getRows(), "TaskReasonList");

		if (rfield == null) {
			return;
		}

		String source = rfield.getField().getDataSrcId();

		RequestInfo info = new RequestInfo(source);
		// The request carries the whole record as original data, plus the status "Code" column as
		// the "TaskStatus" input.
		info.setOriginalData(record);
		info.getInputs().put("TaskStatus", new DataValue2(lastStatus.getValue("Code")));

		OperationResult result = dataSource.loadJob(info);
		if (result != null && result.getStatus() == ResultState.Successful) {
			List<Lookup> options = result.getResults();
			// An empty result hides the reason row. A failed or null result changes nothing, so
			// the row keeps its earlier visibility and options.
			if (options.size() == 0) {
				rfield.setVisible(false);
			} else {
				rfield.setVisible(true);
				rfield.setOptions(options);
			}
		}
	}

	/**
	 * Update the value of upsell list to mirror the available upsells the
	 * current location has.
	 * 
	 * @param field The FieldViewModel containing the tuple describing the
	 *        currently selected location
	 */
	public final void updateUpsell(FieldViewModel field) {
		if (field == null || (lastOutlet != null && lastOutlet.equals(field.getModel()))) {
			return;
		}

		lastOutlet = field.getModel();

		// Update the upsell based on the currently selected location
		RequestInfo info = new RequestInfo("TaskUpsellTable");
		Map inputs = info.getInputs();
		// The input bundles the displayed value, the selected model and the field's lookup columns
		// under "OutletNum".
		DataValue2 input = new DataValue2(field.getValue(), field.getModel(),
				field.getField().getDataSrcLookupColumns());
		inputs.put("OutletNum", input);

		OperationResult result = dataSource.loadJob(info);
		if (result != null && result.getStatus() == ResultState.Successful) {
			List<Lookup> options = result.getResults();
			// The parameter is reused to hold the upsell field; when no upsell row exists, the
			// results are dropped.
			field = PhraseHelper.findItemByName(adapter.getRows(), "TaskUpsellList");
			if (field != null) {
				field.setOptions(options);
			}
		}
	}
}
