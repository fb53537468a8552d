/*
 * Provides the shared frame and action dispatch for structured screens. onCreate inflates the main
 * layout, puts a status panel in the header and a navigation view in the footer, and
 * onRequestReady gives both the service once it is available. handleAction sends each action to a
 * screen handler, which opens an edit screen or a dialog, and to a business-logic handler, which
 * may confirm first and then sends a RequestInfo to dataSource. On success the handler refreshes
 * the screen; otherwise it lists the returned entries in a BusinessRulesDialog. While resumed,
 * three broadcast receivers are registered, and a warning offers to open date settings when the
 * device clock does not sync to network time.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.ActionType;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.field.TreeNode;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.views.BusinessRulesDialog;
import com.calbevel.workassure.ir.ui.views.ChangeEstimateDialog;
import com.calbevel.workassure.ir.ui.views.ChangeEtaDialog;
import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;
import com.calbevel.workassure.ir.ui.views.NavigationView;
import com.calbevel.workassure.ir.ui.views.SortDialog;
import com.calbevel.workassure.ir.ui.views.StatusPanelView;

import java.util.List;

/**
 * Base for screens laid out as a header with a status panel, a content zone and a footer with
 * navigation. Subclasses override loadData, saveAll, hasRows and onSaved; the defaults here do
 * nothing or return false.
 */
public class BaseStructuredActivity extends BaseActivity {

	/**
	 * Tag for log lines, such as a missing auto_time setting.
	 */
	private static final String TAG = BaseStructuredActivity.class.getSimpleName();
	protected LinearLayout header, secondaryHeader; // the header is where the status panel lives
	protected FrameLayout contentZone;
	protected LinearLayout footer; // holds the navigation view
	protected StatusPanelView statusPanel;
	protected NavigationView navigationView;
	protected SortDialog sortDialog;
	protected ConfirmationDialog confirmationDialog;
	protected BusinessRulesDialog businessRulesDialog;
	/**
	 * Non-null only while the clock warning is open. checkAutoTimeSync runs from both onResume and
	 * onRequestReady and skips while this is set, so the warning never stacks; DialogOfAutoSync
	 * clears it on dismiss.
	 */
	ConfirmationDialog autoSyncDialog;
	/**
	 * Stays null until something assigns it; while null, checkAutoTimeSync shows nothing. The
	 * action paths call it without a null check, so it must be set before any business-logic
	 * action runs.
	 */
	protected DataSource dataSource = null;
	protected ScreenDefinition screenDefinition;
	protected String screenName = null;
	protected String actionName = "";
	protected Lookup record = null; // current record
	/**
	 * Holds the last result from a confirmed action in DialogOfSessionClick.
	 */
	protected OperationResult operationResult ;
	protected OperationResult queryResult; // result of the list query, kept apart from operationResult
	protected boolean alternateAccess = false;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// setContentView must come first, or the findViewById calls below return null and addView
		// fails.
		setContentView(R.layout.main);

		header = (LinearLayout) findViewById(R.id.header);
		secondaryHeader = (LinearLayout) findViewById(R.id.secondary_header);
		contentZone = (FrameLayout) findViewById(R.id.content_zone);
		footer = (LinearLayout) findViewById(R.id.footer);

		statusPanel = new StatusPanelView(this);
		header.addView(statusPanel);

		navigationView = new NavigationView(this);
		footer.addView(navigationView);
	}

	/**
	 * Each receiver gets this activity. They are registered in onResume and unregistered in
	 * onPause, so every pause must follow a resume; Android throws when unregistering a receiver
	 * that is not registered.
	 */
	private BroadcastReceiver workOrderReceiver = new WorkOrderBroadcastReceiver(this);
	private BroadcastReceiver activeJobReceiver = new ActiveJobBroadcastReceiver(this);
	private BroadcastReceiver truckUpdateReceiver = new TruckUpdateBroadcastReceiver(this);

	@Override
	protected void onPause() {
		super.onPause();

		if (statusPanel != null) {
			statusPanel.stopTicking();
		}

		unregisterReceiver(workOrderReceiver);
		unregisterReceiver(activeJobReceiver);
		unregisterReceiver(truckUpdateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each action string gets its own filter and receiver.
		IntentFilter filter = new IntentFilter("com.calbevel.workassure.ir.WorkOrder");
		registerReceiver(workOrderReceiver, filter);
		filter = new IntentFilter("com.calbevel.workassure.ir.LaunchActivity");
		registerReceiver(activeJobReceiver, filter);
		filter = new IntentFilter("com.calbevel.workassure.ir.Response");
		registerReceiver(truckUpdateReceiver, filter);

		// Rechecked on every resume, so after a visit to date settings the clock is tested again.
		checkAutoTimeSync();
	}

	/**
	 * Returns true only when prompt is set, the screen is a work order screen and hasRows() is
	 * false. When rows exist, it shows the Save/Discard prompt and returns false at once; the
	 * choice is handled later by DialogOfConfirmClick or DialogOfRetryClick. screenDefinition is
	 * read only when prompt is true, so it must be set in that case.
	 */
	protected boolean checkUnsavedChanges(boolean prompt) {
		boolean updated = false;
		if (prompt && screenDefinition.isWorkOrderScreen()) {
			if (hasRows()) {
				// bring a confirm dialog to save current changes.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(PhraseHelper.getPhrase("MsgConfirmSave", "Would you like to save your changes?"));
				builder.setPositiveButton(PhraseHelper.getPhrase("ActionSave", "Save"), new DialogOfConfirmClick());
				builder.setNegativeButton(PhraseHelper.getPhrase("ActionDiscard", "Discard"),
						new DialogOfRetryClick());
				builder.show();
			} else {
				updated = true;
			}
		} else {
			updated = false;
		}

		return updated;
	}

	public final StatusPanelView getStatusPanel() {
		return statusPanel;
	}

	/**
	 * Shows the warning only when dataSource is set, no warning is open, the system auto_time
	 * setting reads 0, and the session record lacks IsSysClockSyncNotify "1". A missing setting
	 * makes getInt throw SettingNotFoundException, which is only logged, so no warning appears.
	 */
	private void checkAutoTimeSync() {
		if (dataSource != null && autoSyncDialog == null) {
			try {
				int isAutoSyncCheckbox = Settings.System.getInt(getContentResolver(), "auto_time");
				if (isAutoSyncCheckbox == 0) { // 0 = off , 1 = on
					// check if the current session has the notification flag
					// checked or not
					Lookup sessionInfo = PhraseHelper.queryFirstRecord(dataSource, "SessionInfo");
					if (sessionInfo == null || !sessionInfo.getValue("IsSysClockSyncNotify").equals("1")) {
						// ask the user if they want to fix the auto time
						// issue.
						autoSyncDialog = new ConfirmationDialog(this);
						autoSyncDialog.setMessage(PhraseHelper.getPhrase("MsgWarnAutoSync", "Your device is not configured to auto sync with network time. Would you like to fix this?"));
						autoSyncDialog.setOnDismissListener(new DialogOfAutoSync());
						autoSyncDialog.show();
					}
				}
			} catch (Settings.SettingNotFoundException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	// hook for subclasses to (re)load the screen contents
	protected void loadData() {
	}

	/**
	 * Whether a work order broadcast reloads this screen; by default only for the current work order.
	 */
	protected boolean shouldReload(boolean isCurrentWorkOrder) {
		return isCurrentWorkOrder;
	}

	/**
	 * The test of checkUnsavedChanges without its dialog.
	 */
	public boolean hasUnsavedChanges() {
		return screenDefinition != null && screenDefinition.isWorkOrderScreen() && hasRows();
	}

	/**
	 * Runs an action through both handlers; each handles only its own action type.
	 */
	protected void handleAction(ActionDefinition action, Lookup record) {
		handleScreenAction(action, record);
		handleBusinessLogicAction(action, record);
	}

	
	@Override
	protected void onRequestReady() {
		super.onRequestReady();

		checkAutoTimeSync();
		// Both views receive the service only here and in refreshStatusAndScreen, so they have
		// none before the request is ready.
		statusPanel.setService(service);
		navigationView.setService(service);
		navigationView.refresh();
		// Swipe gestures are handed to the shared menu manager.
		gestureHandler.setSwipeListener(InRService.getMenuManager());
	}

	/**
	 * A new dialog replaces the field each time. DialogOfResultsDismiss reads the field when it
	 * runs, so it always sees the latest dialog.
	 */
	protected final void showResults(List results, RequestInfo requestInfo) {
		businessRulesDialog = new BusinessRulesDialog(this, InRService.getMenuManager());
		businessRulesDialog.setRules(results);
		businessRulesDialog.setRequest(requestInfo);
		businessRulesDialog.setDismissCallback(new DialogOfResultsDismiss());
		businessRulesDialog.show();
	}

	protected void handleScreenAction(ActionDefinition action, Lookup record) {
		if (action.getActionType() == ActionType.ScreenAction) {
			// by default, present the EditActivity
			String screenName = action.getScreenName();
			// Two screen names open their own dialogs. Every other screen opens BaseEditActivity
			// with ScreenId and Action extras, and adds UID only when a record is given.
			if ("ScreenJobDuration".equals(screenName)) {
				// special case for change job duration
				new ChangeEstimateDialog(this).show();
			} else if ("ScreenEstStartTime".equals(screenName)) {
				// special case for change ETA
				new ChangeEtaDialog(this).show();
			} else {
				Intent intent = new Intent(this, BaseEditActivity.class);
				intent.putExtra("ScreenId", screenName);
				intent.putExtra("Action", action.getKey());
				if (record != null) {
					intent.putExtra("UID", record.getKey());
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * The prompt text is the action's extra, and the action runs only after the dismiss listener
	 * reads a Yes result.
	 */
	protected final void showActionConfirmation(ActionDefinition action, Lookup record) {
		confirmationDialog = new ConfirmationDialog(this);
		confirmationDialog.setMessage(action.getExtra());
		confirmationDialog.setOnDismissListener(new DialogOfSessionClick(action, record));
		confirmationDialog.show();
	}

	/**
	 * Stores the current menu's name under "DefaultMenu-" plus its parent's name. For example,
	 * menu "Jobs" under "Main" sends input DefaultMenu-Main = "Jobs"; a menu with no parent gives
	 * the key "DefaultMenu-null", as Java string concatenation turns null into that text. The
	 * result is not read, and nothing is sent when there is no current menu.
	 */
	protected static void saveDefaultMenu() {
		RequestInfo inRequest = new RequestInfo("PersistentSessionInfo");
		inRequest.setAction("ActionEdit");

		TreeNode menu = MenuManager.getInstance().getCurrentMenu();
		if (menu != null) {
			String defaultName = "DefaultMenu-"
					+ (menu.getParent() != null ? menu.getParent().getName() : null);
			DataValue2 value = new DataValue2(menu.getName());
			inRequest.getInputs().put(defaultName, value);
			BusinessLogic.getInstance().loadJobSummary(inRequest);
		}
	}

	/**
	 * Branches in order. An action asks for confirmation when it is read-only or ActionUndo, not
	 * selected, and has a non-empty extra. ActionReset only refreshes and shows its message.
	 * ActionDefaultActivity saves the default menu only when screenName is non-empty. Anything
	 * else, including those that fail their conditions, is sent straight to dataSource.
	 */
	protected void handleBusinessLogicAction(ActionDefinition action, Lookup record) {
		if (action.getActionType() == ActionType.BusinessLogicAction) {
			// by default, show its confirmation and call BL API
			if ((action.getReadOnly() == true || action.getKey().equals("ActionUndo")) && !action.getSelected() && !StringUtils.isEmpty(action.getExtra()) ) {
				// Example: an unselected ActionUndo with extra "Undo this?" asks first; the same
				// action with an empty extra skips the prompt and is sent directly.
				showActionConfirmation(action, record);
			} else if (action.getKey().equals("ActionReset")) {
				refreshStatusAndScreen();
				PhraseHelper.showActionMessage(this, action.getKey());
			} else if (action.getKey().equals("ActionDefaultActivity") && !StringUtils.isEmpty(screenName)) {
				saveDefaultMenu();
				PhraseHelper.showActionMessage(this, action.getKey());
			} else {
				// invoke operation
				RequestInfo requestInfo = new RequestInfo(screenDefinition.getDataSourceId());
				requestInfo.setAction(action.getKey());
				if (record != null) {
					requestInfo.setOriginalData(record);
				}
				// Unlike the confirmed path, this result is not kept in operationResult.
				OperationResult results = dataSource.loadJobSummary(requestInfo);
				if (results.getStatus() == ResultState.Successful) {
					refreshStatusAndScreen();
					PhraseHelper.showActionMessage(this, action.getKey());
				} else {
					showResults(results.getEntries(), requestInfo);
				}
			}
		}
	}

	/**
	 * The default returns false, so DialogOfConfirmClick never reaches onSaved unless a subclass
	 * overrides this.
	 */
	public boolean saveAll() {
		return false;
	}

	/**
	 * The default false makes checkUnsavedChanges return true, and makes hasUnsavedChanges return
	 * false, on any screen that does not override it.
	 */
	public boolean hasRows() {
		return false;
	}

	public void onSaved() {
	};

	/**
	 * Shows the same Save/Discard prompt as checkUnsavedChanges, without the screen and row
	 * checks.
	 */
	private void showSaveConfirmation() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(PhraseHelper.getPhrase("MsgConfirmSave", "Would you like to save your changes?"));
		builder.setPositiveButton(PhraseHelper.getPhrase("ActionSave", "Save"), new DialogOfConfirmClick());
		builder.setNegativeButton(PhraseHelper.getPhrase("ActionDiscard", "Discard"), new DialogOfRetryClick());
		builder.show();

	}

	public void refreshStatusAndScreen() {
		// The panel is given the service again before loadData, so the status and the contents
		// reload together after an action.
		statusPanel.setService(service);
		loadData();
	}

	private class DialogOfResultsDismiss implements OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// The screen refreshes only when the rules dialog closes with RESULT_OK; any other
			// choice leaves it as is.
			if (businessRulesDialog.getSelectedIndex() == BusinessRulesDialog.RESULT_OK) {
				refreshStatusAndScreen();
			}
		}
	}

	/**
	 * Captures the action and record when the prompt opens. It reads confirmationDialog at dismiss
	 * time, so it relies on no newer confirmation having replaced that field.
	 */
	class DialogOfSessionClick implements OnDismissListener {

		private ActionDefinition action; // action definition clicked
		private Lookup record; // current record
		
		public DialogOfSessionClick(ActionDefinition action, Lookup record) {
			this.action = action;
			this.record = record;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Only a Yes result sends the request; any other result does nothing.
			if (confirmationDialog.getResult() == ConfirmationDialog.RESULT_YES) {				
				RequestInfo requestInfo = new RequestInfo(screenDefinition.getDataSourceId());
				requestInfo.setAction(action.getKey());
				if (record != null) {
					requestInfo.setOriginalData(record);
				}

				operationResult = dataSource.loadJobSummary(requestInfo);
				final ResultState status = operationResult.getStatus();
				if (status == ResultState.Successful) {
					refreshStatusAndScreen();
					PhraseHelper.showActionMessage(BaseStructuredActivity.this, action.getKey());
				} else { // show error
					showResults(operationResult.getEntries(), requestInfo);
				}
			}
		}
	}
	
	private class DialogOfDateTimeCancel implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes the error prompt shown when date settings cannot open.
			dialog.dismiss();
		}
	}
	
	class DialogOfAutoSync implements OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Any answer other than OK records the flag so the warning stays off this session. OK
			// opens the date settings instead.
			if (autoSyncDialog.getResult() != ConfirmationDialog.RESULT_YES) {
				// don't warn again in this session
				RequestInfo requestInfo = new RequestInfo("SessionInfo");
				requestInfo.setAction("ActionMobileAutoSync");
				requestInfo.getInputs().put("IsSysClockSyncNotify", new DataValue2("1"));
				dataSource.loadJobSummary(requestInfo);
			} else {
				try {
					// startActivity throws a RuntimeException when no activity handles date
					// settings; the catch shows the message in a dialog instead.
					Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					BaseStructuredActivity.this.startActivity(intent);					
				} catch (RuntimeException e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseStructuredActivity.this);
					builder.setMessage("Unable to  launch date settings screen: "+e.getMessage());
					builder.setPositiveButton("Dismiss", new DialogOfDateTimeCancel());
					builder.show();		
				}
			}
			// Clearing the field lets the next resume warn again. After a decline, the session
			// flag "1" keeps the warning off; after visiting settings with auto time still off,
			// the user is warned again.
			autoSyncDialog = null;
		}		
	}
	
	class DialogOfConfirmClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// onSaved runs only after saveAll succeeds.
			if (saveAll()) {
				// saveAll's result decides whether onSaved runs; a failed save leaves the prompt
				// closed with nothing reloaded.
				onSaved();
			}
		}
	}
	
	class DialogOfRetryClick implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Discard reloads through loadData instead of saving.
			loadData();
		}
	}

}
