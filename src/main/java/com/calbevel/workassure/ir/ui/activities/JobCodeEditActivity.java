/*
 * Saves job codes by splitting the comma-separated value of the "MultiSpinner" row into one save
 * request per selected value. Each request also carries every other visible row as an input. All
 * requests go to the data source as one batch. The first request whose status is not Successful
 * has its errors shown and keeps the screen open; if all succeed, a saved message is shown and the
 * activity finishes.
 */
package com.calbevel.workassure.ir.ui.activities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

public class JobCodeEditActivity extends BaseEditActivity {

	/* (non-Javadoc)
	 * @see com.calbevel.workassure.ir.ui.activities.BaseEditActivity#onRefresh()
	 */
	@Override
	protected final void onRefresh() {
		super.onRefresh();
		// Set after super.onRefresh() so this listener is the one left on the save button once the
		// base refresh has run.
		saveButton.setOnClickListener(saveClickListener);
	}


	/**
	 * Linear scan that returns the first row whose field item type equals fieldName, or null when
	 * no row matches.
	 */
	private static FieldViewModel findItemByCode(List<FieldViewModel> items, String fieldName) {
		for (FieldViewModel item : items) {
			if (item.getField().getItemType().equals(fieldName)) {
				return item;
			}
		}
		return null;
	}


	/* (non-Javadoc)
	 * @see com.calbevel.workassure.ir.ui.activities.BaseEditActivity#saveAll()
	 */
	@Override
	public final boolean saveAll() {
		boolean result = false;
		// With no rows, or when the job is not editable, the save is refused and the screen stays
		// open.
		if (!hasRows() || !PhraseHelper.isJobEditable()) {
			result = false;
		} else if (adapter == null
				|| service == null
				|| StringUtils.isEmpty(actionName)) {
			// Without an adapter, a service or an action name nothing is saved, yet the screen
			// closes and true is returned.
			finish();
			result = true;
		} else {
			// For each job code, perform operation
			List<RequestInfo> requests = new ArrayList<RequestInfo>();
			FieldViewModel multiSpinnerField = findItemByCode(adapter.getRows(), "MultiSpinner");

			// An invalid multi-select row stops the save before any request is built.
			if (!validateField(multiSpinnerField)) {
			    return false;
			}

			// Example: the value "A,B" yields two requests, one per code. Each code is matched in
			// the row's options on the field's foreign key, so its lookup record goes along with
			// it.
			for(String s : multiSpinnerField.getValue().split(",")) { 
				RequestInfo request = new RequestInfo(screenDefinition.getDataSourceId());
			    Map<String, DataValue2> inputs = request.getInputs();
	            String lookupName = multiSpinnerField.getField().getForeignKey();
                Lookup model = PhraseHelper.findRecordByField(multiSpinnerField.getOptions(), lookupName, s);
                inputs.put(multiSpinnerField.getFieldLabel(), new DataValue2(s, model, multiSpinnerField.getField().getDataSrcLookupColumns()));

			    // The other visible rows are validated again for every code. A failure returns
			    // false before saveRecords runs, so nothing from this save has been submitted yet.
			    for(FieldViewModel item : adapter.getRows()) {
			        if (!multiSpinnerField.getFieldName().equals(item.getFieldName()) && item.isVisible()) {
			            if (!validateField(item)) {
			                return false;
			            } else {
    			            DataValue2 input;
    			            // Rows with options send the value together with their selected model
    			            // and lookup columns; plain rows send only the value.
    			            if (item.getOptions() != null) {
    	                        String returnField = item.getField().getDataSrcLookupColumns();
    			                input = new DataValue2(item.getValue(), item.getModel(), returnField);
    			            } else {
    			                input = new DataValue2(item.getValue());
    			            }
                            inputs.put(item.getFieldLabel(), input);
			            }
			        }
			    }
			    if (record != null) {
			        request.setOriginalData(record);
			    }
			    request.setAction(actionName);
			    requests.add(request);
			}
			
			// Requests are submitted together, and then their statuses are checked in the order
			// they were built.
			dataSource.saveRecords(requests);
			for (RequestInfo request : requests) {
				OperationResult operationResult = request.getStatus(); 
				if (operationResult.getStatus() != ResultState.Successful) {
					List validationErrors = operationResult.getEntries();
					showResults(validationErrors, request);
					return false;
				}
			}
	    	// Reached only when every request reported Successful.
	    	Toaster.show(this, savedMessage);
			finish();
			result = true;
		}
		return result;
	}

}
