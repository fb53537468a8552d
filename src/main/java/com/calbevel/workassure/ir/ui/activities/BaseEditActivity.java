/*
 * Shows one record of a screen as a list of editable fields with a Save button, and sends the
 * edited visible fields back as one request. onCreate reads the ScreenId and Action extras: an
 * empty Action means ActionEdit, and ActionAdd switches to add mode. It then builds the list and
 * header. onResume closes the screen when offline; otherwise it takes the BusinessLogic instance
 * as dataSource, selects the screen's menu, and calls onRefresh and then loadData. loadData
 * fetches the screen definition and either creates a new record or queries the one matching the
 * UID extra, then fills the adapter with it. saveAll builds the request through buildRequest,
 * which checks each visible row; on success it disables Save, marks the rows clean and may finish
 * the activity.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.ActionType;
import com.calbevel.workassure.ir.businesslogic.api.DataValue;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.FieldChangeListener;
import com.calbevel.workassure.ir.ui.MapRecord;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.SurveyItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseEditActivity extends BaseStructuredActivity {
	
	protected View listLayout;
	protected SurveyItemAdapter adapter;
	protected ListView listView;
	protected Button saveButton;
	protected TextView titleView;
	protected View headerView = null;
	
	/**
	 * Toast text shown after a successful saveAll; a subclass may replace it before saving.
	 */
	protected String savedMessage = PhraseHelper.getPhrase("MsgInfoSaved",
			"Saved...");
	/**
	 * Set only in onCreate when the action is ActionAdd, so that loadData builds a fresh record
	 * instead of querying one by UID.
	 */
	protected Boolean addMode = false;
	/**
	 * When true, a successful saveAll closes the activity right after the saved toast.
	 */
	protected boolean finishOnSave = true;

	/**
	 * Installed in setupContent as the adapter's selection listener.
	 */
	private FieldChangeListener adapterListener = new BaseEditListener(this);

    /**
     * Shared by the header Save button and the ActionSave menu item, which calls it with a null
     * view.
     */
    protected View.OnClickListener saveClickListener = new BaseEditClickListener(this);

    // .................. Lifecycle

    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Intent it = this.getIntent();
		this.screenName = it.getStringExtra("ScreenId");

		String action = it.getStringExtra("Action");
		// A null or empty Action falls back to ActionEdit, so actionName is never empty here, and
		// saveAll refuses an empty one.
		if (StringUtils.isEmpty(action)) {
			this.actionName = "ActionEdit";
		} else {
			this.actionName = action;
		}

		if ("ActionAdd".equals(this.actionName)) {
			this.addMode = true;
		}
		
		// Runs once per creation, so the list, adapter and header exist before onResume calls
		// loadData.
		setupContent();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Going offline closes the screen before anything is loaded, and dataSource is only reassigned
		// after this check.
		if (!BusinessLogic.getInstance().isOnline()) {
			this.finish();
			return;
		}

		dataSource = BusinessLogic.getInstance();
		
		// The adapter is created in onCreate, before any data source exists, so it gets the lookup
		// context again on every resume.
		if (adapter != null) {
			adapter.setLookupContext(dataSource);
		}

		// ScreenId is read again from the intent; without it the screen logs an error and closes
		// instead of loading.
		this.screenName = getIntent().getStringExtra("ScreenId");
		if (this.screenName != null) {
			MenuManager.getInstance().setCurrentMenu(this.screenName);
			this.navigationView.refresh();
			onRefresh();
			loadData();
		} else {
			Log.e(BaseEditActivity.class.getSimpleName(),
					"Missing screen definition: " + this.screenName);
			this.finish();
		}

	}

	/**
	 * Empty hook for subclasses, run on every resume before loadData.
	 */
	protected void onRefresh() {
	}

	// ................... Load data

	protected void setupContent() {
		
		  // Inflates the shared list layout attached to contentZone, and the ListView inside it
		  // holds the field rows.
		  listLayout = LayoutInflater.from(this).inflate(R.layout.list,
		  contentZone);
		 
		listView = (ListView) listLayout.findViewById(R.id.listView1);

		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnTouchListener(new BaseEditTouchListener(this));
		registerForContextMenu(listView);

		setupHeader();

		adapter.setSelectionListener(adapterListener);

	}

	// .................. UI Logic
	
	protected void setupHeader() {

		headerView = LayoutInflater.from(this).inflate(
				R.layout.common_save_header, secondaryHeader);

		// Display screen title
		titleView = (TextView) headerView.findViewById(R.id.title);
		// Shows the raw screen id until loadData replaces it with the definition's display name.
		titleView.setText(this.screenName);

		// Setup save (button)
		saveButton = (Button) headerView.findViewById(R.id.save);
		saveButton.setOnClickListener(saveClickListener);
		saveButton.setText(PhraseHelper.getPhrase("ActionSave",
				"Save"));
		// Save starts disabled; saveAll disables it again after a successful save, and loadData
		// hides it when checkPermission refuses.
		saveButton.setEnabled(false);
	}
	
	/**
	 * Factory hook; setupContent installs whatever adapter a subclass returns here.
	 */
	protected SurveyItemAdapter createAdapter() {
		return new SurveyItemAdapter();
	}

	@Override
	protected void loadData() {

		// Does nothing until onResume has set dataSource; if loadRecord returns null, the list
		// stays unpopulated.
		if (dataSource != null) {

			// Load screen definition
			if (this.screenName != null) {
				this.screenDefinition = dataSource.loadRecord(screenName);
			}

			// Populate fields
			if (this.screenDefinition != null) {

				// Show title
				if (titleView != null) {
					this.titleView.setText(this.screenDefinition.getDisplayName());
				}

				// Load requested data
				if (addMode) {
					// createNewRecord gives an empty MapRecord by default, and subclasses may
					// pre-fill it.
					record = createNewRecord();
					this.adapter.populate(record,
							this.screenDefinition);
				} else {
					String uid = "";
					// uid stays empty when the intent carries no UID extra.
					if (getIntent().hasExtra("UID")) {
						uid = getIntent().getStringExtra("UID");
					}
					
					// Takes the first record of the definition's data source that matches uid;
					// null leads to the failure message and no rows.
					record = PhraseHelper.queryFirstRecordWhere(
							dataSource, this.screenDefinition.getDataSourceId(), uid);
					if (record != null) {
						// A record the user may not edit still fills the list, but its Save button
						// is hidden.
						if (record != null && !checkPermission()) {
							// Save is not allowed, hide button
							saveButton.setVisibility(View.INVISIBLE);
							
						}
						this.adapter.populate(record,
								this.screenDefinition);
					} else {
						showMessage(PhraseHelper.getUserPhrase(dataSource,PhraseHelper.getPhrase("MsgErrFailedRetrieve",
										"Failed to retrieve data")));
					}
				}
			}
		}
	}

	/**
	 * Hides Save when a record is loaded but checkPermission refuses editing; it never makes the
	 * button visible again.
	 */
	private void updateSaveVisibility() {
		if (record != null && !checkPermission()) {
			// Save is not allowed, hide button
			saveButton.setVisibility(View.INVISIBLE);
			return;
		}
	}

	protected Lookup createNewRecord() {
		return new MapRecord();
	}

	// .............. User Actions

	@Override
	public final boolean hasRows() {
		// True only when the adapter reports at least one visible row, which saveAll requires.
		if (adapter != null) {
			List<FieldViewModel> rows = adapter.getVisibleRows();
			return (rows != null && rows.size() > 0);
		}
		return false;
	}

	/**
	 * Saves the edited fields of the current record.
	 * 
	 * @return true if successful.
	 */
	@Override
	public boolean saveAll() {

		// Saving can be enabled?
		if (!hasRows() || !checkPermission() || adapter == null
				|| this.service == null || StringUtils.isEmpty(actionName)) {
			// Any failed precondition returns false without a message, for example no visible
			// rows, no permission or no service.
			return false;
		}

		// Client side validation
		RequestInfo jobRequest = buildRequest();
		// A null request means validateField has already shown the required-field warning.
		if (jobRequest == null) {
			return false;
		}

		// Merge original data for data recording
		if (record != null) {
			jobRequest.setOriginalData(record);
		}
		jobRequest.setAction(actionName);

		// Send request
		OperationResult response = dataSource.loadJobSummary(jobRequest);
		// A null response returns false silently; a non-successful one shows its entries next to
		// the request and keeps the screen open.
		if (response != null) {
			if (response.getStatus() == ResultState.Successful) {

				// Show saved message, but can be overridden
				Toaster.show(this, savedMessage);

				if (this.saveButton != null) {
					this.saveButton.setEnabled(false);
				}

				// Commit pending edits
				adapter.markAllClean();

				// Return result
				if (this.finishOnSave) {
					this.finish();
				}
				return true;
			} else {
				showResults(response.getEntries(), jobRequest);
			}
		}
		
		return false;

	}

	protected RequestInfo buildRequest() {

		// Collects one DataValue2 per visible row, keyed by field label; hidden rows are skipped.
		RequestInfo jobRequest = new RequestInfo(
				this.screenDefinition.getDataSourceId());
		Map<String, DataValue2> input = jobRequest.getInputs();

		for (FieldViewModel item : adapter.getRows()) {
			
			if (!item.isVisible()) {
				continue;
			}

			// Must have data
			if (!validateField(item)) {
				// Nulling and then breaking makes the caller get null, so no partial request is
				// sent after the first invalid row.
				jobRequest = null;
				break;
			}

			// Add to completed values
			String value = item.getValue();
			DataValue2 request;

			// Rows with options also send the selected model and the field's lookup columns along
			// with the text value.
			if (item.getOptions() != null) {
				String datafield = item.getField().getDataSrcLookupColumns();
				request = new DataValue2(value, item.getModel(),
						datafield);
			} else {
				request = new DataValue2(value);
			}
			// Rows with the same label overwrite each other, so the last visible one wins.
			input.put(item.getFieldLabel(), request);
		}

		return jobRequest;

	}

	protected final boolean validateField(FieldViewModel item) {
		
		// Fails only for a required, editable field with no text and no selected model; an empty
		// required field that is read-only passes.
		if (item.getField().isRequired() && item.isEditable()
				&& StringUtils.isEmpty(item.getValue())
				&& item.getModel() == null) {

			List<DataValue> list = new ArrayList<>();
			list.add(new DataValue("", PhraseHelper.getPhrase(
					"MsgWarnFieldsRequired",
					"Please enter all required fields"), false, null));
			OperationResult result = new OperationResult(ResultState.Fail,
					false, list);
			// The warning is shown per failing field, with no request attached.
			showResults(result.getEntries(), null);
			return false;
		}
		
		return true;
	}

	// ............... Menu actions - options menu

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (screenDefinition == null) {
			return false;
		}

		// Item ids are positions in getApplicationActions, so hidden actions leave gaps and
		// onOptionsItemSelected can index the same list.
		menu.clear();

		List<ActionDefinition> actions = screenDefinition.getApplicationActions();
		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i).getVisible()) {
				menu.add(0, i, 0, actions.get(i).getLabel());
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		List<ActionDefinition> actions = this.screenDefinition
				.getApplicationActions();
		if (actions == null) {
			return super.onOptionsItemSelected(item);
		}

		// The item id is the action's index, as assigned in onPrepareOptionsMenu.
		ActionDefinition action = actions.get(item.getItemId());

		// Handle common operations
		if ("ActionSave".equals(action.getKey())) {
			// Save selected fields
			this.saveClickListener.onClick(null);
			return true;
		}

		// Other actions
		if (action.getActionType() == ActionType.BusinessLogicAction) {
			// Actions are routed by type; a type other than BusinessLogicAction or ScreenAction
			// gets only the base class handling.
			handleBusinessLogicAction(action, record);
		}

		if (action.getActionType() == ActionType.ScreenAction) {
			// Construct a new request-info based on selection
			handleScreenAction(action, record);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Normal access needs an editable job, while alternateAccess accepts any open job.
	 */
	protected final boolean canEdit() {
		if (!this.alternateAccess) {
			// Check job editable?
			return PhraseHelper.isJobEditable();
		} else {
			return PhraseHelper.isJobOpen();
		}
	}

	private boolean checkPermission() {

		// Only work-order screens are restricted, and ScreenCableCard (compared ignoring case) is
		// exempt, so it returns true even when canEdit is false.
		if (this.screenDefinition.isWorkOrderScreen()) {

			if (!"ScreenCableCard".equalsIgnoreCase(this.screenName)) {
				return canEdit();
			}

		}

		return  true;
	}
}
