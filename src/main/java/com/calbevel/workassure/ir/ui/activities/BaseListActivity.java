/*
 * Shows the records a screen's query returns as a list of rows, and writes every visible row back
 * when the activity pauses. Data loads on resume and again once the service request is ready.
 * loadData fetches the screen definition and runs its query; for the history-details intent action
 * it attaches the chosen previous visit. It then binds the results together with the session value
 * stored for the screen and adds a header row at most once. saveAll turns each visible row into
 * its own RequestInfo, saves them all in one saveRecords call and stops at the first failed
 * status. The options and long-press menus use action positions as item ids, and a SortDialog
 * choice can be stored as a session value.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.ItemActionListener;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.RowListAdapter;
import com.calbevel.workassure.ir.ui.views.SortDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseListActivity extends BaseStructuredActivity implements
		ItemActionListener {

	// Debugging
	protected static final String TAG = BaseListActivity.class.getSimpleName();

	// View
	protected View headerView;
	protected View listContainer;
	protected ListView listView;
	/**
	 * Created in setupList and given this activity as its ItemActionListener, so row taps, long
	 * presses and add or remove events come back here.
	 */
	protected RowListAdapter listAdapter;


	// Lifecycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent it = this.getIntent();
		this.screenName = it.getStringExtra("ScreenId");

		String action = it.getStringExtra("Action");
		// A missing or empty Action defaults to ActionEdit, and each saved row request carries it.
		if (action == null || "".equals(action)) {
			this.actionName = "ActionEdit";
		} else {
			this.actionName = action;
		}

		// Setup UI
		this.setupList();
	}

	protected void setupList() {

		// The adapter is not attached here; loadData sets it after deciding on the header view,
		// which must be added before the adapter.
		listContainer = LayoutInflater.from(this).inflate(R.layout.list,
				contentZone);
		listView = (ListView) listContainer.findViewById(R.id.listView1);

		// The cast requires any createAdapter override to return a RowListAdapter.
		listAdapter = (RowListAdapter) this.createAdapter();
		listAdapter.setActionListener(this);

		listView.setOnItemClickListener(listAdapter);
		listView.setOnItemLongClickListener(listAdapter);
		listView.setOnTouchListener(new BaseListTouchListener(this));
		
		registerForContextMenu(listView);

	}

	protected BaseAdapter createAdapter() {
		return new RowListAdapter();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Every pause saves the visible rows; with no visible rows or a job that is not editable,
		// saveAll sends nothing.
		saveAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Selects this screen's menu before loading; loadData does nothing until dataSource has
		// been set.
		ensureSession();
		loadData();
	}

	private void cleanUp() {
		super.onDestroy();

		// Detaches this activity from the adapter's action callbacks.
		if (listAdapter != null) {
			listAdapter.clearActionListener();
		}
	}

	@Override
	protected void onRequestReady() {
		super.onRequestReady();

		// The first successful load happens here, once the service's data source becomes
		// dataSource; later resumes reload with it.
		dataSource = this.service.getDataSource();

		loadData();
	}

	protected final void ensureSession() {
		String sid = getIntent().getStringExtra("ScreenId");
		// An empty ScreenId keeps the current menu, but the navigation view is still refreshed.
		if (!StringUtils.isEmpty(sid)) {
			MenuManager.getInstance().setCurrentMenu(sid);
		}
		navigationView.refresh();
	}

	// Load data

	@Override
	protected void loadData() {

		if (dataSource != null) {

			// Load screen definition
			if (this.screenName != null) {
				this.screenDefinition = dataSource.loadRecord(screenName);
			}

			if (this.screenDefinition != null) {
				// Initialize request
				RequestInfo request = new RequestInfo(
						this.screenDefinition.getDataSourceId());
				// A previous visit's details (MenuHistory's items) read the visit that the history
				// screen's row tap saved in the session.
				if ("com.calbevel.workassure.ir.SHOW_HISTORY_DETAILS".equals(getIntent().getAction()))
					request.setOriginalData(PhraseHelper.queryFirstRecordWhere(dataSource, PhraseHelper.getSessionValue(dataSource, "PreviousWorkorderDataSource"), PhraseHelper.getSessionValue(dataSource, "PreviousWorkorderUID")));
				// Only a Successful result binds rows; a null or failed one shows the failure
				// message and leaves queryResult holding it.
				queryResult = dataSource.loadJob(request);
				boolean ready = queryResult != null
						&& queryResult.getStatus() == ResultState.Successful;
				// The session value under the screen definition's key is what saveSessionSort
				// writes, for example "1Name" for ascending by Name.
				if (ready) {

					// Initialize data grid
					listAdapter.bind(queryResult.getResults(),
							this.screenDefinition,
							PhraseHelper.getSessionValue(dataSource,
									this.screenDefinition.getKey()));

					// Turn on header row by default, using user's setting
					if (headerView == null) {
						// The header row is added at most once: only while headerView is null and
						// before this adapter is set on the list. The Preferences setting
						// DisplayHeaders shows them for any value other than "0" (default true).
						Lookup persistent = PhraseHelper.queryFirstRecord(dataSource,
								"PersistentSessionInfo");
						boolean displayHeader = persistent == null
								|| !"0".equals(persistent.getValue("DisplayHeaders"));
						listAdapter.setHeaderRowShown(displayHeader);
						if (listAdapter.isHeaderRowShown()
								&& listView.getAdapter() != listAdapter) {
							// Set header view
							headerView = listAdapter
									.createHeaderView(this);
							if (headerView != null) {
								listView.addHeaderView(headerView);
							}
						}
					}
					// setAdapter runs after every successful load, after the header decision
					// above.
					listView.setAdapter(listAdapter);

				} else {
					showMessage(PhraseHelper.getPhrase(
									"MsgErrFailedRetrieve",
									"Failed to retrieve data"));
				}
			}
		}
	}

	@Override
	public final boolean hasRows() {
		// True only when at least one visible row exists.
		if (listAdapter != null) {
			ArrayList<FieldModel> rows = listAdapter
					.getVisibleRows();
			return (rows != null && rows.size() > 0);
		}
		return false;
	}

	/**
	 * Saves all visible rows of the list.
	 * 
	 * @return true if successful or if there is nothing to save.
	 */
	@Override
	public boolean saveAll() {

		// Saving can be enabled?
		if (!hasRows() || !PhraseHelper.isJobEditable()) {
			// Nothing visible or a job that is not editable counts as nothing to save, so onPause
			// passes without a message.
			return true;
		}

		if (listAdapter == null || this.service == null
				|| this.screenDefinition == null
				|| this.screenDefinition.getDataSourceId() == null) {
			// Missing setup returns false, unlike the nothing-to-save case above.
			return false;
		}

		// Saves go through the service's data source, not the dataSource field.
		DataSource ds = this.service.getDataSource();

		// Prepare job request
		ArrayList<FieldModel> rows = listAdapter.getVisibleRows();
		List<RequestInfo> requests = new ArrayList<RequestInfo>();
		for (FieldModel item : rows) {

			// Each visible row becomes its own request, with the row's source record as original
			// data; a row with Name and Qty yields one request with two inputs.
			RequestInfo request = new RequestInfo(
					this.screenDefinition.getDataSourceId());
			request.setAction(this.actionName);
			Map<String, DataValue2> input = request.getInputs();

			// Add to completed values
			Map<String, Object> values = item.getValues();
			request.setOriginalData(item.getSource());
			for (String field : values.keySet()) {

				// Every row value is cast to String, so any other non-null type throws
				// ClassCastException.
				String value = (String) values.get(field);

				// Type and format are looked up but not checked
				DataItem fieldDef = this.screenDefinition
						.getDataItem(field);
				if (fieldDef != null) {
					fieldDef.getDataType();
					fieldDef.getDataFormat();
				}

				DataValue2 dataValue = new DataValue2(value);
				input.put(field, dataValue);

			}
			// Add to request queue
			requests.add(request);
		}

		// Save all requests through the data source
		ds.saveRecords(requests);

		// Verify data status
		for (RequestInfo job : requests) {
			// Each request's status is read back after saveRecords; the first failure is shown
			// with its request and returns false, which skips the toast and the collapse.
			OperationResult diag = job.getStatus();
			if (diag.getStatus() != ResultState.Successful) {
				showResults(diag.getEntries(), job);
				return false;
			}
		}

		// Show saved message
		Toaster.show(this, PhraseHelper.getPhrase(
				"MsgInfoSaved", "Saved..."));

		// Commit pending edits
		listAdapter.collapseAll();

		return true;
	}

	@Override
	public void onAdd(FieldModel item) {

		// Adding from a row opens that row's visible ActionEdit screen action for its source
		// record; with no such action nothing happens.
		ActionDefinition action = findEditAction(item.getSource());
		if (action != null) {
			handleScreenAction(action, item.getSource());
		}

	}

	/**
	 * Null when there is no definition or record, or when the record's actions contain no visible
	 * ActionEdit.
	 */
	public final ActionDefinition findEditAction(Lookup record) {
		if (this.screenDefinition == null || record == null) {
			return null;
		}

		List<ActionDefinition> actions = this.screenDefinition
				.loadData(record);
		if (actions != null) {
			// Lookup ActionEdit property
			for (ActionDefinition edit : actions) {
				if (edit.getVisible()
						&& edit.getKey().equals("ActionEdit")) {
					return edit;
				}
			}
		}

		return null;
	}

	@Override
	public void onRemove(FieldModel item) {
	}

	// ............... Menu actions - options menu

	@Override
	public void onRefresh() {

		// Clears the long-pressed record, then opens the sort dialog for each ActionSort entry the
		// screen defines.
		listAdapter.clearPressedRecord();

		List<ActionDefinition> actions = this.screenDefinition
				.getApplicationActions();
		for (ActionDefinition action : actions) {
			if (action.getKey().equals("ActionSort")) {
				this.showSortDialog();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (screenDefinition == null) {
			return false;
		}

		// Item ids are positions in getApplicationActions, and onOptionsItemSelected looks actions
		// up by that index.
		menu.clear();

		List<ActionDefinition> actions = screenDefinition.getApplicationActions();
		for (int i = 0; i < actions.size(); i++) {
			ActionDefinition a = actions.get(i);
			if (a.getVisible()) {
				menu.add(0, i, 0, a.getLabel());
			}
		}

		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The record chosen by a long press picks the action list that the item id indexes;
		// without it the base class handles the item.
		Lookup record = listAdapter.getPressedRecord();
		if (record == null) {

			// Nothing has been selected, try global action
			return super.onContextItemSelected(item);

		}

		List<ActionDefinition> actions = this.screenDefinition
				.loadData(record);
		if (actions == null) {
			return super.onContextItemSelected(item);
		}

		// Ids match positions in loadData(record), as built in onCreateContextMenu.
		ActionDefinition action = actions.get(item.getItemId());

		// Inject selected record (for edit action); default handling
		handleAction(action, record);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		List<ActionDefinition> actions = this.screenDefinition
				.getApplicationActions();
		if (actions == null) {
			return super.onOptionsItemSelected(item);
		}

		ActionDefinition action = actions.get(item.getItemId());
		// A read-only or ActionUndo action that has extra data and is not yet selected shows a
		// confirmation first instead of running.
		if ((action.getReadOnly() || action.getKey().equals("ActionUndo"))
				&& !action.getSelected()
				&& !StringUtils.isEmpty(action.getExtra())) {
			// Display selection list
			showActionConfirmation(action, null);
			return true;
		}

		// Unlike the edit screen, the action type is not checked here. Both handleScreenAction and
		// handleBusinessLogicAction receive every action.
		handleAction(action, null);

		return super.onOptionsItemSelected(item);
	}

	// . Context menu (long click)

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Context actions come from the long-pressed record; with none, the menu gets no items
		// from here.
		Lookup record = listAdapter.getPressedRecord();
		if (record != null) {

			// Add actions if applicable
			List<ActionDefinition> actions = this.screenDefinition
					.loadData(record);

			// Clear previous record's actions (if any)
			menu.clearHeader();
			for (int i = 0; i < actions.size(); i++) {
				ActionDefinition a = actions.get(i);
				if (a.getVisible()) {
					menu.add(0, i, 0, a.getLabel());
				}
			}
		}

	}

	// Dialog Callback

    public final void onDialogClosed() {
		
		// Closing a dialog forgets the long-pressed record, so the next menu starts without one.
		listAdapter.clearPressedRecord();
		
	}

	@Override
	protected void handleBusinessLogicAction(ActionDefinition action, Lookup record) {

		// ActionSort is handled here; every other business-logic action goes to the base class.
		if (action.getKey().equals("ActionSort")) {
			this.showSortDialog();

		} else {
			super.handleBusinessLogicAction(action, record);
		}
	}

	private void showSortDialog() {

		if (this.screenDefinition == null || listAdapter == null) {
			return;
		}

		// A new dialog is built each time, preselected with the adapter's current sort field and
		// direction.
		sortDialog = new SortDialog(this);
		sortDialog.setOptions(this.screenDefinition.getDataItems());
		sortDialog.setSelection(listAdapter.getSortField(),
				listAdapter.isSortAscending());
		sortDialog.show();
		sortDialog.setOnDismissListener(new BaseListDismissListener(this));

	}

	protected final void applySort(DataItem field, boolean ascending) {

		// Reorders only the adapter; saveSessionSort stores the choice separately.
		listAdapter.setSort(field, ascending);

	}

	/**
	 * Persist the sort order (if applicable) for this session.
	 * 
	 * @param field
	 *            the sort field.
	 * @param ascending
	 *            true for ascending order.
	 */
	void saveSessionSort(String field, boolean ascending) {
		String sessionKey = this.screenDefinition.getKey();
		if (!StringUtils.isEmpty(sessionKey)) {
			// The order is a direction flag followed by the field: ascending on Name gives
			// "1Name", descending gives "0Name".
			String order = (ascending ? "1" : "0") + field;
			// Writes only a changed value (compared ignoring case), as an ActionEdit on
			// SessionInfo under the screen's key; an empty key stores nothing.
			if (!order.equalsIgnoreCase(PhraseHelper
					.getSessionValue(dataSource, sessionKey))) {
				RequestInfo request = new RequestInfo("SessionInfo");
				request.setAction("ActionEdit");
				request.getInputs().put(sessionKey,
						new DataValue2(order));
				dataSource.loadJobSummary(request);
			}
		}
	}
}
