/*
 * Saves an edited service form as one request per rate. The comma-separated RateList value is
 * split, and each rate gets a request carrying that rate with its lookup record plus every other
 * visible field. All requests go to the data source in one call. The first failed request shows
 * its result entries and keeps the screen open; otherwise a saved message is shown and the screen
 * finishes.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.FieldChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceEditActivity extends BaseEditActivity
{
	@Override
	protected final void onRefresh()
	{
		super.onRefresh();
		// The selection listener is attached after the base refresh, so it applies to the adapter
		// in its refreshed state.
		adapter.setSelectionListener(itemListener);
	}

	private FieldChangeListener itemListener = new ServiceEditActivityListener(this);

	@Override
	public final boolean saveAll()
	{
		boolean done;

		if (hasRows() && com.calbevel.workassure.ir.ui.PhraseHelper.isJobEditable()) {
			if (adapter != null && service != null && !StringUtils.isEmpty(actionName)) {
				ArrayList<RequestInfo> requests = new ArrayList<>();

				FieldViewModel rlField = com.calbevel.workassure.ir.ui.PhraseHelper.findItemByName(adapter.getRows(), "RateList");
				String rateList = rlField.getValue();
				// For example, "A,B" yields two requests, one for A and one for B. An empty value
				// yields one request with an empty rate, because split returns a single empty
				// element.
				String rates[] = rateList.split(",");

				// One request per selected rate.
				for (String rate : rates) {
					RequestInfo request = new RequestInfo(screenDefinition.getDataSourceId());
					Map inputs = request.getInputs();
					String key = rlField.getField().getForeignKey();

					// Each rate is matched against the field's options through its foreign-key
					// column, so its full record goes along with the value.
					Lookup lookup = com.calbevel.workassure.ir.ui.PhraseHelper.findRecordByField(rlField.getOptions(), key, rate);
					inputs.put(rlField.getFieldLabel(), new DataValue2(rate, lookup, rlField.getField().getDataSrcLookupColumns()));

					for (FieldViewModel item : (List<FieldViewModel>)adapter.getRows()) {
						if ("RateList".equals(item.getField().getItemId())) continue;
						
						if (!item.isVisible()) continue;

						// Validation runs inside the rate loop, so a failing field returns false
						// before any request is sent.
						if (!validateField(item)) {
							return false;
						}

						DataValue2 inValue = null;

						if (item.getOptions() != null) {
							String lookupColumn = item.getField().getDataSrcLookupColumns();
							inValue = new DataValue2(item.getValue(), item.getModel(), lookupColumn);
						}
						else {
							inValue = new DataValue2(item.getValue());
						}

						inputs.put(item.getFieldLabel(), inValue);
					}

					// In case of an edit, pass the original data item.
					if(record != null) {
						request.setOriginalData(record);
					}
					
					request.setAction(actionName);

					requests.add(request);
				}

				dataSource.saveRecords(requests);

				for (RequestInfo request : requests) {
					OperationResult result = request.getStatus(); 

					// Statuses are checked in request order, so only the first failure is shown.
					if (result.getStatus() != ResultState.Successful) {
						showResults(result.getEntries(), request);
						return false;
					}
				}

				Toaster.show(this, savedMessage);
			}

			// This also runs when the adapter, service or action name is missing: the screen
			// closes and true is returned with nothing saved.
			finish();
			done = true;
		}
		else {
			done = false;
		}

		return done;
	}
}
