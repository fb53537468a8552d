/*
 * Shows a customer survey as a list whose header holds a title, a decline checkbox and a Save
 * button, and sends answers and the decline choice to the data source. setupList builds the header
 * into secondaryHeader, createAdapter keeps the survey adapter, and loadData decides readOnly and
 * which header controls show. In onRemove, a changed answer's values are parsed into an
 * ActionRelatedSurvey request, and the returned rows are inserted under that item; a repeat of the
 * same survey name and value is skipped. Pressing Save sends ActionSurveyDecline, updates
 * alternateAccess, clears the pressed row and calls saveAll, which reloads the screen.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.util.DataFormatter;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.SurveyListAdapter;
import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomerSurveyActivity extends BaseListActivity {
	
	/**
	 * Set by createAdapter. onRemove and the Save click both use it, so the adapter must be
	 * created before either runs.
	 */
	private SurveyListAdapter surveyAdapter;
	/**
	 * The survey name and value of the last request sent, joined into one string; null until the
	 * first request. onRemove, loadSurveyItems and isSurveyUnchanged all read and update it, so
	 * each affects the others' duplicate check.
	 */
	private String lastSurveyKey;

	@Override
	protected final void setupList() {
		super.setupList();

		// by default the action is ActionEdit
		actionName = "ActionEdit";

		// Inflating into secondaryHeader attaches the header to it, so the controls below are
		// looked up inside headerView. Save starts disabled and is enabled only by a checkbox
		// toggle or a sent answer.
		headerView = LayoutInflater.from(this).inflate(R.layout.customer_survey_header, secondaryHeader);
		surveyTitle = (TextView) headerView.findViewById(R.id.title);
		surveyTitle.setText(PhraseHelper.getPhrase(screenName, "Customer survey"));
		declineCheckBox = (CheckBox) headerView.findViewById(R.id.decline);
		declineCheckBox.setOnCheckedChangeListener(declineCheckedListener);
		saveButton = (Button) headerView.findViewById(R.id.save);
		saveButton.setOnClickListener(saveClickListener);
		saveButton.setEnabled(false);
		
		// set language phrases
		declineCheckBox.setText(PhraseHelper.getPhrase("SurveyRequested", "Decline survey"));
		saveButton.setText(PhraseHelper.getPhrase("ActionSave", "Save"));
	}

	private void updateLabels() {
		// set language phrases
		declineCheckBox.setText(PhraseHelper.getPhrase("SurveyRequested", "Decline survey"));
		saveButton.setText(PhraseHelper.getPhrase("ActionSave", "Save"));
	}

	@Override
	protected final void loadData() {
		super.loadData();

		// determined by the form status
		if (screenDefinition != null) {
			// readOnly follows the SurveyValue item's read-only flag. When screenDefinition or the
			// item is missing, readOnly keeps its previous value.
			DataItem item = screenDefinition.getDataItem("SurveyValue");
			if (item != null) {
				readOnly = item.isReadOnly();
			}
		}

		// hide decline checkbox if no survey items
		if (listAdapter.getCount() == 0) {
			// Decline is offered only when the list has at least one row.
			declineCheckBox.setVisibility(View.GONE);
		} else {
			declineCheckBox.setVisibility(View.VISIBLE);
		}
		
		// A job that is not editable hides Save (INVISIBLE keeps its space) and forces readOnly to
		// true, overriding the data item.
		if(!PhraseHelper.isJobEditable()){
			saveButton.setVisibility(View.INVISIBLE);
			readOnly = true;
		}
	}

	protected View headerView = null;
	protected TextView surveyTitle;
	protected CheckBox declineCheckBox;
	protected Button saveButton;
	/**
	 * Starts true, so the screen counts as read-only until loadData finds an editable SurveyValue
	 * item.
	 */
	boolean readOnly = true;
	/**
	 * Installed on the Save button by setupList.
	 */
	protected View.OnClickListener saveClickListener = new DeclineClickListener();
	private CompoundButton.OnCheckedChangeListener declineCheckedListener = new CheckedListener();

	/**
	 * Decides whether a declined survey still grants alternate access. Nothing sets one here, so
	 * the decline checkbox alone decides.
	 */
	interface ConnectivityCallBack {
		boolean loadAlternateAccess(InRService service, String screenName);
	}
	ConnectivityCallBack connectivityCallBack;

	private class CheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			// Any toggle, on or off, enables Save, and alternateAccess mirrors the box until Save
			// runs.
			saveButton.setEnabled(true);
			alternateAccess = checked;
		}
	}
	
	private class OkErrorClick implements DialogInterface.OnDismissListener {
		/**
		 * Keeps the dialog only until it is dismissed, when the reference is dropped.
		 */
		ConfirmationDialog dlg;
		
		public OkErrorClick(ConfirmationDialog d) {
			dlg = d;
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			dlg = null;
		}
	}
	
	void showSurveyDialog(String phrase1, String default1, String default2) {
		ConfirmationDialog dlg = new ConfirmationDialog(listContainer.getContext());
		// The dialog is built on listContainer's context. default2 is appended to the looked-up
		// phrase as is, so it is never translated.
		dlg.setMessage(PhraseHelper.getPhrase(phrase1, default1)+default2);
		dlg.setOnDismissListener(new OkErrorClick(dlg));
		dlg.show();		
	}
	
	@Override
	public final void onRemove(FieldModel field) {
		// Proceeds only when a field is given, consumeExpectedUpdate() returns false and hasRows()
		// is true. Save is enabled even when the field then turns out to have no values and the
		// method returns early.
		if ((field != null) && (!surveyAdapter.consumeExpectedUpdate()) && hasRows()) {
			saveButton.setEnabled(true);
			RequestInfo requestInfo = new RequestInfo(screenDefinition.getDataSourceId());
			requestInfo.setAction("ActionRelatedSurvey");
			Map inputs = requestInfo.getInputs();
			Map values = field.getValues();
			if (values.size() == 0) {
				return;
			}
			requestInfo.setOriginalData(field.getSource());
			// Each value is parsed with the data type and format of the screen's data item of the
			// same key, and the user culture; keys without a data item are parsed with an empty
			// type and format.
			for (String key : (Set<String>)values.keySet()) {
				String value = (String)values.get(key);
				String data_type = "";
				String data_format = "";
				DataItem dataItem = screenDefinition.getDataItem(key);
				if (dataItem != null) {
					data_type = dataItem.getDataType();
					data_format = dataItem.getDataFormat();
				}
				String formatted_value = DataFormatter.parseLocalizedValue(data_type, data_format, value, InRService.getUserCulture()) ;
				
				DataValue2 dataValue = new DataValue2(formatted_value);
				inputs.put(key, dataValue);
			}
			
			// Example: survey "Q1" with SurveyValue "3" stores key "Q13". The same pair again is
			// skipped, while "Q1" with "4" replaces the key and is sent. A missing SurveyValue
			// input counts as "-".
			String surveyName = requestInfo.getOriginalData().getValue("SurveyName");
			DataValue2 dv = (DataValue2) requestInfo.getInputs().get("SurveyValue");
			String surveyValue = dv != null ? dv.getValue() : "-";
			//avoid to call twice for the same survey item.
			boolean surveyKeyUnchanged = false;
			if (lastSurveyKey == null) {
				lastSurveyKey = new String(surveyName + surveyValue);
			} else {
				if (lastSurveyKey.equals(surveyName + surveyValue)) {
					surveyKeyUnchanged = true;
				} else {
					lastSurveyKey = surveyName + surveyValue;
				}
			}
			if (!surveyKeyUnchanged) {
				// Goes through InRService's data source rather than the dataSource field, and
				// inserts the returned rows under the field.
				List results = InRService.getDataSource().loadJobSummary(requestInfo).getResults();
				surveyAdapter.insertChildren(field, results);
			}
		}
	}
	
	/**
	 * Sends CustomerDeclined as "1" when the box is checked and "0" otherwise; the result is not
	 * read.
	 */
	void sendDeclineRequest() {
		RequestInfo requestInfo = new RequestInfo(screenDefinition.getDataSourceId());
		requestInfo.setAction("ActionSurveyDecline");
		Map inputs = requestInfo.getInputs();
		DataValue2 dataValue = new DataValue2(declineCheckBox.isChecked() ? "1" : "0");
		inputs.put("CustomerDeclined", dataValue);
		InRService.getDataSource().loadJobSummary(requestInfo);
	}
	
	/**
	 * The same steps as onRemove, without its entry checks and without enabling Save.
	 */
	private void loadSurveyItems(FieldModel field) {
		RequestInfo requestInfo = new RequestInfo(screenDefinition.getDataSourceId());
		requestInfo.setAction("ActionRelatedSurvey");
		Map inputs = requestInfo.getInputs();
		Map values = field.getValues();
		if (values.size() == 0) {
			return;
		}
		requestInfo.setOriginalData(field.getSource());
		for (String key : (Set<String>)values.keySet()) {
			String value = (String)values.get(key);
			String data_type = "";
			String data_format = "";
			DataItem dataItem = screenDefinition.getDataItem(key);
			if (dataItem != null) {
				data_type = dataItem.getDataType();
				data_format = dataItem.getDataFormat();
			}
			String formatted_value = DataFormatter.parseLocalizedValue(data_type, data_format, value, InRService.getUserCulture()) ;
			
			DataValue2 dataValue = new DataValue2(formatted_value);
			inputs.put(key, dataValue);
		}
		
		String surveyName = requestInfo.getOriginalData().getValue("SurveyName");
		DataValue2 dv = (DataValue2) requestInfo.getInputs().get("SurveyValue");
		String surveyValue = dv != null ? dv.getValue() : "-";
		//avoid to call twice for the same survey item.
		boolean surveyKeyUnchanged = false;
		if (lastSurveyKey == null) {
			lastSurveyKey = new String(surveyName + surveyValue);
		} else {
			if (lastSurveyKey.equals(surveyName + surveyValue)) {
				surveyKeyUnchanged = true;
			} else {
				lastSurveyKey = surveyName + surveyValue;
			}
		}
		if (!surveyKeyUnchanged) {
			List results = InRService.getDataSource().loadJobSummary(requestInfo).getResults();
			surveyAdapter.insertChildren(field, results);
		}
	}

	private class DeclineClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Save is disabled before the request is sent; a later toggle or answer enables it
			// again.
			saveButton.setEnabled(false);
			// update file on client as well
			sendDeclineRequest();
			// When the box is checked and a callback is set, the callback's answer replaces
			// alternateAccess; an unchecked box always leaves it false.
			alternateAccess = declineCheckBox.isChecked();
			if (alternateAccess) {
				if (connectivityCallBack != null) {
					alternateAccess = connectivityCallBack.loadAlternateAccess(service, screenName);
				}
			}

			// reset all the selected status
			surveyAdapter.clearPressedRecord();

			// refresh: the answers are saved, then the screen reloads
			saveAll();
		}
	}
	
	private boolean isSurveyUnchanged(RequestInfo requestInfo) {
		// The same duplicate test as onRemove. It also stores a changed key, so calling it counts
		// the pair as already sent.
		String surveyName = requestInfo.getOriginalData().getValue("SurveyName");
		DataValue2 dv = (DataValue2) requestInfo.getInputs().get("SurveyValue");
		String surveyValue = dv != null ? dv.getValue() : "-";		
		boolean unchanged = false;
		if (lastSurveyKey == null) {
			lastSurveyKey = new String(surveyName + surveyValue);
		} else if (lastSurveyKey.equals(surveyName + surveyValue)) {
			unchanged = true;
		} else {
			lastSurveyKey = surveyName + surveyValue;			
		}
		return unchanged;
	}

	// reload screen after saving
	@Override
	public final boolean saveAll() {
		// Returns the inherited save's result unchanged, but loadData runs whether or not it
		// succeeded, so readOnly and the header controls are set again after every save.
		boolean saved = super.saveAll();
		loadData();
		return saved;
	};

	@Override
	protected final BaseAdapter createAdapter() {
		// The adapter is both returned to the list and kept in surveyAdapter for onRemove and the
		// Save click.
		surveyAdapter = new CustomerSurveyListAdapter(this);
		return surveyAdapter;
	}

}
