package com.calbevel.workassure.ir.ui.activities;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.DataFormatter;
import com.calbevel.workassure.ir.ui.SurveyListAdapter;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.field.FieldModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * List of survey questions. Changing an answer can query the related survey and insert its
 * questions under the changed field.
 */
public class SurveyActivity extends BaseListActivity {

	private SurveyListAdapter listAdapter2;

	private View headerView5 = null;

	protected TextView titleView;
	protected Button saveButton;
	private String lastSurveyKey;
	boolean surveyReadOnly = true;
	protected View.OnClickListener saveClickListener = new SurveyFinishClickListener(this);
	
	@Override
	protected final void setupList() {
		super.setupList();
		actionName = "ActionEdit";

		// Inflate the header view and set up its listeners
		headerView5 = LayoutInflater.from(this).inflate(R.layout.common_save_header, secondaryHeader);

		titleView = (TextView) headerView5.findViewById(R.id.title);
		titleView.setText(getTitle());

		saveButton = (Button) headerView5.findViewById(R.id.save);
		saveButton.setOnClickListener(saveClickListener);
		saveButton.setText(PhraseHelper.getPhrase(
				"ActionSave", "Save"));
		// Save starts disabled. It is enabled in onRemove when an answer changes, and disabled
		// again after a configuration change has saved.
		saveButton.setEnabled(false);
	}

	@Override
	final protected void loadData() {
		super.loadData();
		// With no screen loaded, the title keeps the activity title from setupList and surveyReadOnly
		// keeps its current value.
		if (screenDefinition != null) {
			titleView.setText(screenDefinition.getDisplayName());

			// check survey status
			DataItem surveyItem = screenDefinition.getDataItem("SurveyValue");
			
			if (surveyItem != null) {
				this.surveyReadOnly = surveyItem.isReadOnly();
			}
		}
		
		// On a job that can't be edited, Save is hidden whatever the survey state. INVISIBLE keeps
		// its space in the header layout.
		if (!PhraseHelper.isJobEditable())
		{
			saveButton.setVisibility(View.INVISIBLE);
			surveyReadOnly = true;
		}
	}

	/**
	 * Hides the save button when the job can't be edited.
	 */
	private void releaseAdapter() {
		if (!PhraseHelper.isJobEditable()) {
			saveButton.setVisibility(View.INVISIBLE);
			surveyReadOnly = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Answers are saved on every configuration change, so Save stays disabled until another
		// answer changes.
		saveAll();
		saveButton.setEnabled(false);
	}

	private void loadSurvey(FieldModel fieldModel) {

		RequestInfo ri = new RequestInfo(screenDefinition.getDataSourceId());
		ri.setAction("ActionRelatedSurvey");

		Map inputs = ri.getInputs();
		DataItem dv = null;

		Map<String, Object> fields1 = fieldModel
				.getValues();
		if (fields1.size() == 0) return;


		ri.setOriginalData(fieldModel.getSource());
		Set<String> keys = fields1.keySet();
		for (String key : keys) {
			String val = (String) fields1.get(key);

			// Get the type and format of the current key, since they are
			// needed for parsing and preparing the key
			String dataType = "";
			String dataFormat = "";

			dv = screenDefinition.getDataItem(key);
			if (dv != null) {
				dataType = dv.getDataType(); 
				dataFormat = dv.getDataFormat(); 
			}

			// Format the value before executing the actions
			String formatted = DataFormatter.parseLocalizedValue(dataType, dataFormat,
					val, InRService.getUserCulture());

			inputs.put(key, new DataValue2(formatted));
		}

		// check if the survey is same
		boolean isSame = isSameSurvey(ri);

		if (!isSame) {
			OperationResult result = InRService.getDataSource().loadJob(ri);
			List paramList = result.getResults();
			listAdapter2.insertChildren(fieldModel, paramList);
		}
	}

	/**
	 * The key is the survey name joined to the SurveyValue input, or to "-" when that input is
	 * absent. For example, "Q1" and "Yes" give "Q1Yes". The first call records the key and returns
	 * false. Later calls return true only when the key matches the previous one, and otherwise
	 * replace it. One key is kept for the whole screen.
	 */
	private boolean isSameSurvey(RequestInfo ri) {
		String surveyName = ri.getOriginalData().getValue("SurveyName");

		DataValue2 sv = (DataValue2) ri.getInputs().get("SurveyValue");
		String surveyAnswer = (sv != null ? sv.getValue() : "-" );
		
		boolean isSame = false;
		if (lastSurveyKey == null)
			lastSurveyKey = new String(surveyName + surveyAnswer);
		else {
			// compare with the previous survey key
			if (lastSurveyKey.equals(surveyName + surveyAnswer))
			{
				isSame = true;
			}
			else
				lastSurveyKey = surveyName + surveyAnswer;
		}
		return isSame;
	}
	
	
	/**
	 * Provides the adapter to be used to display the contents of the list
	 * 
	 */
	@Override
	protected final BaseAdapter createAdapter() {
		// Kept in a field so onRemove can check the view mode and insert child rows.
		listAdapter2 = new SurveyActivityListAdapter(this);
		return listAdapter2;
	}

	/**
	 * Handles the custom screen actions for the detail screen.
	 * 
	 * @param definition
	 *            The definition of the action to execute.
	 * @param item
	 *            The currently selected item.
	 */
	@Override
	protected final void handleAction(ActionDefinition definition,
			Lookup item) {
		// Only ActionSave is handled here; every other key goes to the base class.
		if (definition.getKey().equals("ActionSave")) {
			saveAll();
		} else {
			super.handleAction(definition, item);
		}
	}

	/**
	 * Loads the survey questions related to the changed answer and adds them
	 * to the list.
	 * 
	 * @param context
	 *            The field holding the changed answer.
	 */
	@Override
	public final void onRemove(FieldModel context) {
		// Does nothing for a null field, while an update is expected, or when the list has no rows. Otherwise
		// Save is enabled even if the query is then skipped.
		if (context != null && !listAdapter2.consumeExpectedUpdate() && hasRows()){
			saveButton.setEnabled(true);
			RequestInfo ri = new RequestInfo(screenDefinition.getDataSourceId());
			ri.setAction("ActionRelatedSurvey");
	
			Map inputs = ri.getInputs();
			DataItem dv = null;
	
			Map<String, Object> fields1 = context
					.getValues();
			// A field with no values sends no request and leaves lastSurveyKey unchanged.
			if (fields1.size() == 0) return;
	
	
			ri.setOriginalData(context.getSource());
			Set<String> keys = fields1.keySet();
			for (String key : keys) {
				String val = (String) fields1.get(key);
	
				// Get the type and format of the current key, since they are
				// needed for parsing and preparing the key
				String dataType = "";
				String dataFormat = "";
	
				// Keys with no matching data item on the screen are formatted with an empty type
				// and format.
				dv = screenDefinition.getDataItem(key);
				if (dv != null) {
					dataType = dv.getDataType(); 
					dataFormat = dv.getDataFormat(); 
				}
	
				// Format the value before executing the actions
				String formatted = DataFormatter.parseLocalizedValue(dataType, dataFormat,
						val, InRService.getUserCulture());
	
				// Every value of the field becomes an input of the ActionRelatedSurvey request,
				// under its own key.
				inputs.put(key, new DataValue2(formatted));
			}
	
			// check if the survey is same
			boolean isSame = isSameSurvey(ri);
	
			if (!isSame) {
				// The result is used at once. The returned rows are inserted as children of the
				// changed field.
				OperationResult result = InRService.getDataSource().loadJob(ri);
				List paramList = result.getResults();
				listAdapter2.insertChildren(context, paramList);
			}
		}
	}

	@Override
	public final void onRefresh() {
	}

}
