/*
 * Shows a log out confirmation with optional synchronize, punch out and odometer inputs, and runs
 * the log off as a state machine kept in the state field. The Yes listener resets state to start
 * and calls runLogoffFlow; with the sync box checked it sends a synchronize request, shows
 * progress and returns, and the registered LogoutReceiver later asks whether to continue and, on
 * yes, resumes at the log off step. Otherwise it goes straight to the log off request, which on
 * success closes the dialog and opens the login screen and on failure shows the returned business
 * rules.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;

public final class LogoutDialog extends Dialog {
	/**
	 * Step values for runLogoffFlow; LogoffConfirmListener writes 3 into state directly, so the
	 * log off step must keep that value.
	 */
	private static final int STATE_LOGOFF = 3;
	private static final int STATE_SYNC = 1;
	private static final int STATE_START = 0;
	InRService service;
	DataSource api;

	int state = STATE_START;
	/**
	 * Set by refresh; controls both whether the punch out row is shown and whether the log off
	 * request carries a PunchOut input.
	 */
	boolean punchOutEnabled = false;
	
	// Hides the sync progress once synchronization has finished and asks
	// whether the log off should continue.
	private BroadcastReceiver responseReceiver = new LogoutReceiver(this);

	View contentView;
	private Button yesButton;
	private Button noButton;
	CheckBox syncCheckBox;
	CheckBox punchOutCheckBox;
	ProgressBar syncProgress;
	private View odometerRow;
	private View punchOutRow;
	EditText odometerField;

	public LogoutDialog(Context context) {
		super(context);

		// Inflated without a parent; onCreate adds it to the window, so the views can be looked up
		// here before the dialog is created.
		contentView = LayoutInflater.from(context).inflate(R.layout.logout, null);
		yesButton = (Button)contentView.findViewById(R.id.yes);
		// Field initializers run before this constructor body, so yesListener and noListener are
		// already set here although declared further down.
		yesButton.setOnClickListener(yesListener);
		noButton = (Button)contentView.findViewById(R.id.no);
		noButton.setOnClickListener(noListener);
		syncCheckBox = (CheckBox)contentView.findViewById(R.id.sync_first);
		punchOutCheckBox = (CheckBox)contentView.findViewById(R.id.punch_out);
		syncProgress = (ProgressBar)contentView.findViewById(R.id.progress_sync);
		syncProgress.setVisibility(View.GONE);

		odometerRow = contentView.findViewById(R.id.odometer_row);
		punchOutRow = contentView.findViewById(R.id.punchout_row);
		odometerField = (EditText)contentView.findViewById(R.id.odometer);

		TextView textView1 = (TextView)contentView.findViewById(R.id.textView1);
		textView1.setText(PhraseHelper.getPhrase("MsgConfirmLogOut", "Are you sure you would like to log out?"));
		syncCheckBox.setText(PhraseHelper.getPhrase("MsgConfirmSynchronize", "Synchronize"));
		punchOutCheckBox.setText(PhraseHelper.getPhrase("MsgWarnAutoPunchOut", "Punch Out"));
		TextView textNew2 = (TextView)contentView.findViewById(R.id.text_new2);
		textNew2.setText(PhraseHelper.getPhrase("Odometer", "Odometer") + ":");
		yesButton.setText(PhraseHelper.getPhrase("ActionYes", "Yes"));
		noButton.setText(PhraseHelper.getPhrase("ActionNo", "No"));
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected final void onStart() {
		Context context = contentView.getContext();
		// Registered each time the dialog starts. closeDialog and onStop unregister it.
		context.registerReceiver(responseReceiver, new IntentFilter("com.calbevel.workassure.ir.Response"));

		refresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			contentView.getContext().unregisterReceiver(responseReceiver);
		} catch (IllegalArgumentException ex) {
			// Already unregistered by closeDialog.
		}
	}
	
	private void updateLabels() {
		TextView textView1 = (TextView)contentView.findViewById(R.id.textView1);
		textView1.setText(PhraseHelper.getPhrase("MsgConfirmLogOut", "Are you sure you would like to log out?"));
		syncCheckBox.setText(PhraseHelper.getPhrase("MsgConfirmSynchronize", "Synchronize"));
		punchOutCheckBox.setText(PhraseHelper.getPhrase("MsgWarnAutoPunchOut", "Punch Out"));
		TextView textNew2 = (TextView)contentView.findViewById(R.id.text_new2);
		textNew2.setText(PhraseHelper.getPhrase("Odometer", "Odometer") + ":");
		yesButton.setText(PhraseHelper.getPhrase("ActionYes", "Yes"));
		noButton.setText(PhraseHelper.getPhrase("ActionNo", "No"));
	}

	public final void refresh() {
		// api is fetched here and runLogoffFlow uses it, so refresh, run by onStart, has to happen
		// before any log off attempt.
		api = BusinessLogic.getInstance();
		syncCheckBox.setChecked(false);
		punchOutCheckBox.setChecked(false);
		odometerField.setText("");
		syncProgress.setVisibility(View.GONE);

		punchOutEnabled = false;
		// Probes with a log off request carrying WarnAutoPunchOut set to 1; only a result that is
		// not successful and has a MsgWarnAutoPunchOut entry turns punch out on.
		RequestInfo request = new RequestInfo("LogoffRequest");
		request.getInputs().put("WarnAutoPunchOut", new DataValue2("1"));
		OperationResult result = api.loadJobSummary(request);
		if (result.getStatus() != ResultState.Successful)
		{
			if (result.hasEntry("MsgWarnAutoPunchOut"))
			{
				punchOutEnabled = true;
			}
		}

		Lookup sessionInfo = PhraseHelper.queryFirstRecord(api, "SessionInfo");
		boolean odometer = false;
		// The odometer row needs all three SessionInfo values equal to "1"; for example
		// AllowOdometerEntry "0" hides it even when the other two are "1".
		if (sessionInfo.getValue("AllowTruckStatus").equals("1")
				&& sessionInfo.getValue("TruckLogon").equals("1")
				&& sessionInfo.getValue("AllowOdometerEntry").equals("1"))
		{
			odometer = true;
		}

		odometerRow.setVisibility(odometer ? View.VISIBLE : View.GONE);
		punchOutRow.setVisibility(!punchOutEnabled ? View.GONE : View.VISIBLE);
	}

	/**
	 * Must be set before a log off attempt, because the log off step calls clearNotifications on
	 * it.
	 */
	public final void setService(InRService service) {
		this.service = service;
	}

	private View.OnClickListener yesListener = new LogoffYesClickListener(this);

	private View.OnClickListener noListener = new LogoffNoClickListener(this);

	/**
	 * Loops until a step returns; start only picks sync or log off and loops again, so a call runs
	 * at most two steps, for example start then log off when sync is unchecked.
	 */
	void runLogoffFlow() {
		for ( ; ; ) {
			switch (state)
			{
			case STATE_START:
				if (syncCheckBox.isChecked())
					state = STATE_SYNC;
				else
					state = STATE_LOGOFF;
				break;
			case STATE_SYNC:
				// Completion arrives later as a Synchronized broadcast to LogoutReceiver, so this
				// step returns with state still 1 and the dialog open showing progress.
				final RequestInfo request = new RequestInfo("SynchronizeRequest");
				api.loadJobSummary(request);
				syncProgress.setVisibility(View.VISIBLE);
				return;
			case STATE_LOGOFF:
				final RequestInfo request2 = new RequestInfo("LogoffRequest");
				request2.getInputs().put("Odometer", new DataValue2(odometerField.getText().toString()));
				// PunchOut is sent only when refresh enabled punch out, as "1" or "0" from the
				// checkbox.
				if (punchOutEnabled)
				{
					request2.getInputs().put("PunchOut", new DataValue2(punchOutCheckBox.isChecked() ? "1" : "0"));
				}
				OperationResult result = api.loadJobSummary(request2);
				if (result.getStatus() == ResultState.Successful)
				{
					closeDialog();
					Context context = contentView.getContext();
					Intent intent = new Intent(context, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
				else
				{
					MenuManager menuManager = MenuManager.getInstance();
					// On failure this dialog stays open behind the rules dialog with state still
					// 3.
					BusinessRulesDialog dialog = new BusinessRulesDialog(contentView.getContext(), menuManager);
					dialog.setRules(result.getEntries());
					dialog.setOnDismissListener(new LogoffErrorDismissListener(this, dialog));
					dialog.show();
					
				}
				service.clearNotifications();
				return;
			default:
				return;
			}
		}
	}

	/**
	 * Unregistering fails if onStop already did it; the exception is only printed and dismiss
	 * still runs.
	 */
	public final void closeDialog() {
		Context context = contentView.getContext();
		if (context != null) {
			try {
				context.unregisterReceiver(responseReceiver);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		dismiss();
	}

}
