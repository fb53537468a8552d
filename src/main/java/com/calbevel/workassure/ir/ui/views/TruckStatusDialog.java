/*
 * Dialog for changing a truck's status. The user picks or types a truck, picks a status,
 * optionally enters an odometer reading, and sends an "ActionUpdate" request through the
 * business-logic singleton. show first asks the host whether an update is allowed and opens the
 * dialog only if it is. onCreate runs on that first display and loads the screen definition,
 * settings and session info, then fills both spinners. submitUpdate reads fields that onCreate
 * sets, so sending needs onCreate to have run. A refused update opens a BusinessRulesDialog whose
 * OverrideDismissListener may call submitUpdate(true).
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.List;

public final class TruckStatusDialog extends Dialog {
	/**
	 * Inflated once in the constructor and attached to the window in onCreate; every view lookup
	 * goes through it.
	 */
	View contentView;
	Spinner truckSpinner;
	private View truckManualRow;
	/**
	 * Set in onCreate from the EnableVehicleEntry setting. When it is true and the manual field is
	 * not empty, submitUpdate sends that text instead of the spinner choice.
	 */
	boolean manualEntryEnabled = false;
	EditText truckManualEdit;
	private TextView statusText;
	Spinner statusSpinner;
	EditText odometerEdit;
	/**
	 * Set in onCreate from the session flag AllowOdometerEntry; it decides whether the typed
	 * odometer reading is sent.
	 */
	boolean odometerAllowed = false;
	private TextView resultsText;
	private Button sendButton;
	private Button cancelButton;
	/**
	 * Null when the screen definition has no TruckIDList item; submitUpdate then takes a TruckID
	 * only from manual text.
	 */
	DataItem truckField;
	private List truckList;
	private SortedItemAdapter truckAdapter;
	private List statusList;
	private SortedItemAdapter statusAdapter;
	DataItem statusField;
	/**
	 * Null until onCreate assigns the business-logic singleton.
	 */
	DataSource apiClient;
	ScreenDefinition screen;
	
	public TruckStatusDialog(Context context) {
		super(context);
		
		contentView = LayoutInflater.from(context).inflate(R.layout.truck_status, null);

		truckSpinner = (Spinner) contentView.findViewById(R.id.truck_id);
		truckManualEdit = (EditText) contentView.findViewById(R.id.truck_manual);
		truckManualRow = contentView.findViewById(R.id.truck_manual_entry);
		statusText = (TextView) contentView.findViewById(R.id.status);
		statusSpinner = (Spinner) contentView.findViewById(R.id.status_choice);
		// The selection and click listener fields are initialized before this body runs, so they
		// are non-null here.
		statusSpinner.setOnItemSelectedListener(statusSelectedListener);
		odometerEdit = (EditText) contentView.findViewById(R.id.odometer);
		resultsText = (TextView) contentView.findViewById(R.id.text_results);
		sendButton = (Button) contentView.findViewById(R.id.send);
		sendButton.setOnClickListener(sendListener);
		cancelButton = (Button) contentView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);
		
		((TextView) contentView.findViewById(R.id.lbl_title)).setText(PhraseHelper.getPhrase("ScreenTruckStatus", "Truck Status"));
		((TextView) contentView.findViewById(R.id.truckid_label)).setText(PhraseHelper.getPhrase("TruckID", "Truck ID") + ":");
		((TextView) contentView.findViewById(R.id.text_current)).setText(PhraseHelper.getPhrase("TruckID", "Truck ID") + ":");
		((TextView) contentView.findViewById(R.id.lblcurrent)).setText(PhraseHelper.getPhrase("TruckStatus", "Current Status") + ":");
		((TextView) contentView.findViewById(R.id.lbl_status)).setText(PhraseHelper.getPhrase("TruckStatusList", "Status") + ":");
		((TextView) contentView.findViewById(R.id.text_new2)).setText(PhraseHelper.getPhrase("Odometer", "Odometer") + ":");
		((TextView) contentView.findViewById(R.id.lbl_results)).setText(PhraseHelper.getPhrase("Results", "Results") + ":");
		
		sendButton.setText(PhraseHelper.getPhrase("ActionSend", "Send"));
		cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is requested before addContentView, because Android refuses window features once
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addContentView(
				contentView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// Touches outside the dialog do not cancel it.
		this.setCanceledOnTouchOutside(false);
		
		apiClient = BusinessLogic.getInstance();
		
		// The screen definition decides which of the truck, status and odometer inputs exist.
		screen = apiClient.loadRecord("ScreenTruckStatus");
		
		//see if manual entry is turned on
		Lookup setting = PhraseHelper.queryFirstRecord(apiClient, "SettingTable");
		// Only the exact string "1" enables manual entry; any other value leaves it off.
		if (setting.getValue("EnableVehicleEntry").equals("1")) {
			this.manualEntryEnabled = true;
		} else {
			this.manualEntryEnabled = false;
		}
		// This may be overridden below when the screen has no truck list.
		this.truckManualRow.setVisibility((manualEntryEnabled) ? View.VISIBLE : View.GONE);
		
		//See if odometer is allowed
		Lookup session = PhraseHelper.queryFirstRecord(apiClient, "SessionInfo");		
		if (session.getValue("AllowOdometerEntry").equals("1")) {
			this.odometerAllowed = true;
		} else {
			this.odometerAllowed = false;
		}
		
		//load trucks
		truckField = screen.getDataItem("TruckIDList");
		// Without a truck list, the spinner, its label and the manual row are all hidden, whatever
		// the manual-entry setting says.
		if (truckField != null)
		{
			truckList = PhraseHelper.queryRecords(apiClient, truckField.getDataSrcId());
			truckAdapter = new TruckIdAdapter(this, truckList, truckField);
			truckSpinner.setAdapter(truckAdapter);
		} else {
			this.truckManualRow.setVisibility(View.GONE);
			this.truckSpinner.setVisibility(View.GONE);
			((TextView) contentView.findViewById(R.id.truckid_label)).setVisibility(View.GONE);
		}

		//load statuses
		statusField = screen.getDataItem("TruckStatusList");
		if (statusField != null)
		{
			// Statuses are queried from the data source that the screen's status item names, not
			// from a fixed table.
			statusList = PhraseHelper.queryRecords(apiClient, statusField.getDataSrcId());
			statusAdapter = new StatusAdapter(this, statusList, statusField);
			statusSpinner.setAdapter(statusAdapter);
		} else {
			this.statusSpinner.setVisibility(View.GONE);
			((TextView) contentView.findViewById(R.id.lbl_status)).setVisibility(View.GONE);
		}
					
		//hide or disable odometer
		if (screen.getDataItem("Odometer") == null) {
			// If the screen has no Odometer item, the field and its label are hidden, and
			// submitUpdate then reports isOdometerVisible as 0.
			this.odometerEdit.setVisibility(View.GONE);
			((TextView) contentView.findViewById(R.id.text_new2)).setVisibility(View.GONE);
		} else {
			if (this.odometerAllowed) {
			} else {
				// When the item exists but entry is not allowed, the field stays visible but
				// disabled.
				this.odometerEdit.setEnabled(false);
			}
		}
		
		//set other labels
		this.statusText.setText(session.getValue("TruckStatusDesc"));
		String linesep = System.getProperty("line.separator");
		this.resultsText.setText(session.getValue("TruckErrorMsg") + linesep);	
	}

	/**
	 * Reapplies the constructor's phrase lookups to the title, the field labels and both buttons;
	 * every label except the title gets a trailing colon.
	 */
	private void refreshLabels() {
		((TextView) contentView.findViewById(R.id.lbl_title)).setText(PhraseHelper.getPhrase("ScreenTruckStatus", "Truck Status"));
		((TextView) contentView.findViewById(R.id.truckid_label)).setText(PhraseHelper.getPhrase("TruckID", "Truck ID") + ":");
		((TextView) contentView.findViewById(R.id.text_current)).setText(PhraseHelper.getPhrase("TruckID", "Truck ID") + ":");
		((TextView) contentView.findViewById(R.id.lblcurrent)).setText(PhraseHelper.getPhrase("TruckStatus", "Current Status") + ":");
		((TextView) contentView.findViewById(R.id.lbl_status)).setText(PhraseHelper.getPhrase("TruckStatusList", "Status") + ":");
		((TextView) contentView.findViewById(R.id.text_new2)).setText(PhraseHelper.getPhrase("Odometer", "Odometer") + ":");
		((TextView) contentView.findViewById(R.id.lbl_results)).setText(PhraseHelper.getPhrase("Results", "Results") + ":");
		
		sendButton.setText(PhraseHelper.getPhrase("ActionSend", "Send"));
		cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));	
	}

	/**
	 * Repeats onCreate's loading without the window setup. It reloads the screen, settings and
	 * session, replaces both spinner adapters and recomputes both flags.
	 */
	private void loadData() {
		apiClient = BusinessLogic.getInstance();
		
		screen = apiClient.loadRecord("ScreenTruckStatus");
		
		//see if manual entry is turned on
		Lookup setting = PhraseHelper.queryFirstRecord(apiClient, "SettingTable");
		if (setting.getValue("EnableVehicleEntry").equals("1")) {
			this.manualEntryEnabled = true;
		} else {
			this.manualEntryEnabled = false;
		}
		this.truckManualRow.setVisibility((manualEntryEnabled) ? View.VISIBLE : View.GONE);
		
		//See if odometer is allowed
		Lookup session = PhraseHelper.queryFirstRecord(apiClient, "SessionInfo");		
		if (session.getValue("AllowOdometerEntry").equals("1")) {
			this.odometerAllowed = true;
		} else {
			this.odometerAllowed = false;
		}

		//load trucks
		truckField = screen.getDataItem("TruckIDList");
		if (truckField != null)
		{
			truckList = PhraseHelper.queryRecords(apiClient, truckField.getDataSrcId());
			truckAdapter = new TruckIdAdapter(this, truckList, truckField);
			truckSpinner.setAdapter(truckAdapter);
		} else {
			this.truckManualRow.setVisibility(View.GONE);
			this.truckSpinner.setVisibility(View.GONE);
			((TextView) contentView.findViewById(R.id.truckid_label)).setVisibility(View.GONE);
		}

		//load statuses
		statusField = screen.getDataItem("TruckStatusList");
		if (statusField != null)
		{
			statusList = PhraseHelper.queryRecords(apiClient, statusField.getDataSrcId());
			statusAdapter = new StatusAdapter(this, statusList, statusField);
			statusSpinner.setAdapter(statusAdapter);
		} else {
			this.statusSpinner.setVisibility(View.GONE);
			((TextView) contentView.findViewById(R.id.lbl_status)).setVisibility(View.GONE);
		}

		//hide or disable odometer
		if (screen.getDataItem("Odometer") == null) {
			// As in onCreate, views are only ever hidden or disabled here, so a view turned off by
			// an earlier load stays off.
			this.odometerEdit.setVisibility(View.GONE);
			((TextView) contentView.findViewById(R.id.text_new2)).setVisibility(View.GONE);
		} else {
			if (this.odometerAllowed) {
			} else {
				this.odometerEdit.setEnabled(false);
			}
		}
		
		//set other labels
		this.statusText.setText(session.getValue("TruckStatusDesc"));
		String linesep = System.getProperty("line.separator");
		this.resultsText.setText(session.getValue("TruckErrorMsg") + linesep);		
	}

	
	/**
	 * Asks the host whether the truck status may be changed.
	 * If the host does not answer with Successful, its messages are shown
	 * instead of this dialog.
	 */
	@Override
	public final void show() {
		BusinessLogic client = BusinessLogic.getInstance();
		// A local screen definition is loaded here because the screen field is only filled in
		// onCreate, which has not yet run before the first super.show().
		ScreenDefinition screen = client.loadRecord("ScreenTruckStatus");
		RequestInfo requestInfo = new RequestInfo(screen.getDataSourceId());
		// This request carries only the AllowTruckStatusUpdate input and no action, unlike
		// submitUpdate, which sets ActionUpdate.
		requestInfo.getInputs().put("AllowTruckStatusUpdate", new DataValue2("1"));

		OperationResult result = client.loadJob(requestInfo);
		// A null result counts as permission and opens the dialog. Only a non-null result that is
		// not Successful shows the messages instead.
		if (result != null && result.getStatus() != ResultState.Successful) {
			showMessages(result.getEntries());
		} else {
			super.show();
		}
	}
	
	private View.OnClickListener sendListener = new SendClickListener(this);

	private View.OnClickListener cancelListener = new CloseClickListener2(this);

	/**
	 * The rules dialog gets no request and no dismiss listener, so closing it leads nowhere and
	 * this dialog stays unshown.
	 */
	private void showMessages(List resultsList) {
		BusinessRulesDialog rulesDialog = new BusinessRulesDialog(contentView.getContext(), MenuManager.getInstance());
		rulesDialog.setRules(resultsList);
		rulesDialog.show();
	}
	
	/**
	 * Builds and sends one update request from the current inputs. overrideFlag is true only when
	 * OverrideDismissListener resends after a refusal.
	 */
	void submitUpdate(boolean overrideFlag) {
		RequestInfo request = new RequestInfo(screen.getDataSourceId());
		request.setAction("ActionUpdate");
		String manualTruckNumber = truckManualEdit.getText().toString();
		// Typed text wins over the spinner. With manual entry on, typing "T-7" sends TruckID T-7
		// as a plain value, while an empty field falls back to the selected truck with its lookup
		// columns.
		if (manualEntryEnabled && !StringUtils.isEmpty(manualTruckNumber))
		{
			request.getInputs().put("TruckID", new DataValue2(manualTruckNumber));
		} else {
			Lookup truck = (Lookup) truckSpinner.getSelectedItem();
			// No TruckID input is added when the spinner has no selection or the screen lacks a
			// truck list.
			if (truck != null && truckField != null)
			{
				String truckID = truck.getValue("TruckID");
				request.getInputs().put("TruckID", new DataValue2(truckID, truck, truckField.getDataSrcLookupColumns()));
			}
		}

		//get statuses
		Lookup status = (Lookup) statusSpinner.getSelectedItem();
		// The status input carries the row's truckstatus value plus the lookup columns named by
		// the status item.
		if (status != null && statusField != null)
		{
			String statusID = status.getValue("truckstatus");
			request.getInputs().put("TruckStatus", new DataValue2(statusID, status, statusField.getDataSrcLookupColumns()));
		}
		// Reports "0" only when the field is hidden; a field that is disabled but visible still
		// reports "1".
		if (odometerEdit.getVisibility() == View.GONE) {
			request.getInputs().put("isOdometerVisible", new DataValue2("0"));
		} else {
			request.getInputs().put("isOdometerVisible", new DataValue2("1"));
		}
		String odometerValue = odometerEdit.getText().toString();
		if (odometerAllowed && !StringUtils.isEmpty(odometerValue)) {
			request.getInputs().put("Odometer", new DataValue2(odometerValue));
		}
		if (overrideFlag) {
			request.getInputs().put("Override", new DataValue2("1"));
		}

		// A null result does nothing and leaves the dialog open for another attempt.
		OperationResult result = apiClient.loadJobSummary(request);
		if (result != null)
		{
			// An unsuccessful result without entries takes the else branch and closes the dialog,
			// just as success does.
			if (result.getStatus() != ResultState.Successful && result.getEntries() != null)
			{
				MenuManager menuManager = MenuManager.getInstance();
				// When hasFailures is true, dismissing the messages never resends. Otherwise, a
				// dismissal not answered with RESULT_NO resends the update with Override set.
				boolean skipOverride = result.hasFailures();
				BusinessRulesDialog messageDialog = new BusinessRulesDialog(contentView.getContext(), menuManager);
				messageDialog.setRules(result.getEntries());
				messageDialog.setOnDismissListener(new OverrideDismissListener(this, messageDialog, skipOverride));
				messageDialog.show();
			}
			else
			{
				this.dismiss();
			}
		}
	}

	/**
	 * Initialized before the constructor body, which attaches it to the status spinner.
	 */
	private AdapterView.OnItemSelectedListener statusSelectedListener = new StatusSelectedListener(this);
}
