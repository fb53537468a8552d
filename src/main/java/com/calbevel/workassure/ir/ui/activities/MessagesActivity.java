/*
 * Lists message or notification records for the current screen, with a check box that can narrow
 * the list to one work order. loadData loads the screen definition and the query result, then
 * bindFilteredMessages filters the records and binds them to the adapter. Opening a row or running
 * the ActionRead screen action starts MessageViewActivity with the parent screen and the record
 * UID. Delete removes either the given record or every row checked by ActionSelectAll, then
 * reloads. loadData and bindFilteredMessages use filterHeader and workOrderFilter, which only
 * setupList creates.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.ActionType;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for displaying a list of Messages, based on the
 * Message or Notification entities.
 */
public class MessagesActivity extends BaseListActivity {

	Drawable highImportanceIcon;
	Drawable lowImportanceIcon;

	/**
	 * Read from the SessionInfo record at the end of loadData, after the records are bound, so a
	 * bind during that same call compares against the value from the previous load (null on the
	 * first load).
	 */
	private String workOrderUid = null;

	/**
	 * Only loadData changes this, clearing it for ScreenViewSentMessage; nothing here sets it back
	 * to true.
	 */
	boolean isInbox = true;

	private View filterHeader = null;
	private CheckBox workOrderFilter;

    private CompoundButton.OnCheckedChangeListener filterCheckedListener =  new MessagesCheckedListener(this);

    private BroadcastReceiver messageReceiver = new MessagesRefreshReceiver(this);

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
		highImportanceIcon = getResources().getDrawable(R.drawable.high_importance);
        lowImportanceIcon = getResources().getDrawable(R.drawable.low_importance);
    }

    @Override
    protected void onResume() {

    	// The receiver is registered here and unregistered in onPause, so it only gets these two
    	// broadcast actions while the activity is resumed. The two calls must stay paired, because
    	// unregisterReceiver throws IllegalArgumentException for a receiver that is not
    	// registered.
    	IntentFilter intentFilter = new IntentFilter("com.calbevel.workassure.ir.UserMessage");
    	intentFilter.addAction("com.calbevel.workassure.ir.WorkOrderMessage");

    	registerReceiver(messageReceiver, intentFilter);

    	super.onResume();
    }

    @Override
    protected void onPause() {

    	unregisterReceiver(messageReceiver);

    	super.onPause();
    }



	/**
	 * Creates the filter header view with the work order filter check box
	 */
	@Override
	protected final void setupList() {
		super.setupList();
		// Setup work order filter header
		filterHeader = LayoutInflater.from(this).inflate(R.layout.message_filter_header, secondaryHeader);
		// Starts hidden; loadData shows it only when the screen's data source is Notification.
		filterHeader.setVisibility(View.GONE);
		workOrderFilter = (CheckBox)filterHeader.findViewById(R.id.workorder_filter);
		workOrderFilter.setOnCheckedChangeListener(filterCheckedListener);

		// The adapter handles both short and long clicks on list items.
		listView.setOnItemClickListener(listAdapter);
		listView.setOnItemLongClickListener(listAdapter);
		workOrderFilter.setText(PhraseHelper.getPhrase("WorkOrderFilter", "Work order filter"));
	}

	/**
	 * Refreshes the work order filter caption
	 */
	private void releaseAdapter() {
		workOrderFilter.setText(PhraseHelper.getPhrase("WorkOrderFilter", "Work order filter"));
	}

	/**
	 * Creates the MessagesListAdapter
	 */
	@Override
	protected final BaseAdapter createAdapter() {
    	return new MessagesListAdapter(this);
	}

	/**
	 * Load the messages screen and populate the adapter
	 */
	@Override
	protected final void loadData() {
		// If data source is missing, there is nothing to do
		if (dataSource == null) return;

		// With a null screenName, any earlier screenDefinition is kept and reloaded against.
		if (screenName != null)
			screenDefinition = dataSource.loadRecord(screenName);

		if (screenDefinition != null) {
			if(screenName.equals("ScreenViewSentMessage"))
			{
				isInbox = false;
			}

			// Run the inbox or announcement interrupt query
			if(getIntent().getBooleanExtra("InterruptFiler",false))
				queryResult = dataSource.loadJob(new RequestInfo("AnnouncementInterruptTable"));
			else
				queryResult = dataSource.loadJob(new RequestInfo(screenDefinition.getDataSourceId()));

			// Bind results to list adapter
			if (queryResult != null && queryResult.getStatus() == ResultState.Successful) {

				// Filter the records and bind them to the adapter
				bindFilteredMessages();

				// Configure headers
				if (headerView == null) {
					Lookup persistent = PhraseHelper.queryFirstRecord(dataSource, "PersistentSessionInfo");
					// Headers are hidden only when a PersistentSessionInfo record exists and its
					// DisplayHeaders is exactly "0"; a missing record means they are shown.
					boolean showHeaders = (persistent == null || !"0".equals(persistent.getValue("DisplayHeaders")));
					listAdapter.setHeaderRowShown(showHeaders);
					// The header view is created once, and only before the adapter is attached,
					// because older ListView versions require addHeaderView before setAdapter.
					if (listAdapter.isHeaderRowShown() && listView.getAdapter() != listAdapter) {
						headerView = listAdapter.createHeaderView(this);
						if (headerView != null) listView.addHeaderView(headerView);
					}
				}

				listView.setAdapter(listAdapter);
			}
			else {
				String phrase = PhraseHelper.getPhrase("MsgErrFailedRetrieve", "Failed to retrieve data");
				// The default text is passed through getUserPhrase before it is shown.
				phrase = PhraseHelper.getUserPhrase(dataSource, phrase);
        		showMessage(phrase);
			}

			// Remember the current work order for the filter
			Lookup sessionInfo = PhraseHelper.queryFirstRecord(dataSource, "SessionInfo");
			if (sessionInfo != null)
				workOrderUid = sessionInfo.getValue("WorkOrderUID");

			// Show the work order filter only for notifications
			if (screenDefinition.getDataSourceId().equals("Notification"))
				filterHeader.setVisibility(View.VISIBLE);
			else filterHeader.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean actionHandled = false;
		List<ActionDefinition> actions = screenDefinition.getApplicationActions();
		if (actions == null)
			return super.onOptionsItemSelected(item);

		// The menu item id is used as an index into the application action list, so item ids must
		// match list positions.
		ActionDefinition action = actions.get(item.getItemId());

		// Determine the action type, or navigate to a screen
		if (action.getKey().equals("ActionCompose")) {
			Intent intent = new Intent(this, MessageComposeActivity.class);
			intent.putExtra("ScreenId", "ScreenComposeMessage");
			startActivity(intent);
			actionHandled = true;
		}
		else if (action.getKey().equals("ActionSelectAll")) {
			// Sets the "Checked" flag that the batch branch of handleBusinessLogicAction reads to
			// pick the rows to delete.
			List<FieldModel> messages = listAdapter.getRows();
			for (FieldModel field : messages)
				field.put("Checked", "1");
			listAdapter.notifyDataSetChanged();
			actionHandled = true;
		}

		// Otherwise, fall back to the base class implementation
		else actionHandled = super.onOptionsItemSelected(item);

		return actionHandled;
	}

	@Override
	protected final void handleScreenAction(ActionDefinition action, Lookup model) {
		// Actions of any other type do nothing in this override.
		if (action.getActionType() == ActionType.ScreenAction) {
			if ("ActionRead".equals(action.getKey())) {
				Intent intent = new Intent(this, MessageViewActivity.class);
				intent.putExtra("ParentScreenId", screenName);
				intent.putExtra("ScreenId", action.getScreenName());
				intent.putExtra("Action", action.getKey());
				if (model != null)
					intent.putExtra("UID", model.getKey());
				startActivity(intent);
			}
			else
				super.handleScreenAction(action, model);
		}
	}

	@Override
	protected final void handleBusinessLogicAction(ActionDefinition action, Lookup model) {
		if (action.getActionType() == ActionType.BusinessLogicAction) {
			if (action.getKey().equals("ActionDelete")) {
				// An ActionDelete with an empty extra is marked selected at once, so it deletes
				// without asking; otherwise the confirmation is shown until the action is
				// selected.
				if (StringUtils.isEmpty(action.getExtra()))
					action.setSelected(true);

				if (!action.getSelected())
					showActionConfirmation(action, null);
				else {
					// With a record, only that record is deleted through loadJobSummary. With a
					// null record, one ActionDelete request is built per row whose "Checked" value
					// is "1", and all of them go to saveRecords together.
					if (model != null) {
						RequestInfo deleteRequest = new RequestInfo(screenDefinition.getDataSourceId());
						deleteRequest.setOriginalData(model);
						deleteRequest.setAction("ActionDelete");
						dataSource.loadJobSummary(deleteRequest);
					}
					else {
						List<FieldModel> records = listAdapter.getRows();
						List<FieldModel> filtered = new ArrayList<FieldModel>();
						for (FieldModel inner : records) {
							if (inner.getValue("Checked").equals("1")) {
								filtered.add(inner);
							}
						}
						List<RequestInfo> batchRequests = new ArrayList<RequestInfo>();
						for (FieldModel outer : filtered) {
							RequestInfo request = new RequestInfo(screenDefinition.getDataSourceId());
							request.setOriginalData(outer.getSource());
							request.setAction("ActionDelete");
							batchRequests.add(request);
						}

						// Submit the requests
						dataSource.saveRecords(batchRequests);
					}
					PhraseHelper.showActionMessage(this, action.getKey());

					// The list is reloaded so that deleted messages disappear.
					loadData();
				}
			}
			else
				super.handleBusinessLogicAction(action, model);
		}
	}

	@Override
    public final void onAdd(FieldModel model) {
		// Open the selected message in the message view
		ActionDefinition viewAction = screenDefinition.getContextAction("ActionRead");
		Intent intent = new Intent(this, MessageViewActivity.class);
		intent.putExtra("ParentScreenId", screenName);
		if (viewAction != null) {
			intent.putExtra("Action", viewAction.getKey());
			intent.putExtra("ScreenId", viewAction.getScreenName());
		}
		// MessageViewActivity looks up this key in its own query result. If no record has the key,
		// it shows the record at index 0.
		intent.putExtra("UID", model.getKey());
		startActivity(intent);

	}
    
	private boolean matchesWorkOrder(Lookup model) {
		// equals is called on the record's value, so every record needs a WorkOrderUID. While
		// workOrderUid is null no record matches, so a checked filter shows an empty list.
		boolean matches = model.getValue("WorkOrderUID").equals(workOrderUid);
		return matches;
	}

	/**
	 * Filters the records by work order if the filter is checked, then binds them to the adapter
	 */
	final void bindFilteredMessages() {
		// Bind to list control
		List<Lookup> activeList = new ArrayList<Lookup>();
		for (Lookup model : (List<Lookup>)queryResult.getResults()) {
			// With the filter checked only records of the current work order are kept; unchecked,
			// every record is bound.
			if (workOrderFilter.isChecked()) {
				if (matchesWorkOrder(model))
					activeList.add(model);
			}
			else {
				activeList.add(model);
			}
		}
		// The adapter also gets the session value stored under this screen's key.
		listAdapter.bind(activeList, screenDefinition, PhraseHelper.getSessionValue(dataSource, screenDefinition.getKey()));
	}
}
