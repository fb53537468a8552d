/*
 * Popup that lets the user pick a new user status and, for some statuses, a technician. Each show
 * reloads the "UserStatus" list from the business-logic singleton into a single-choice list.
 * Picking a row goes to TechSelectionListener, which shows or hides the technician spinner and
 * fills it. Cancel stores RESULT_CANCELLED in result and dismisses the popup, and callers read
 * that value through getResult. showResults puts a message list into a BusinessRulesDialog whose
 * dismissal is handled by UserStatusDismissListener.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.SelectionListener;
import com.calbevel.workassure.ir.ui.SingleChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

public final class StatusPopupDialog2 extends Dialog
{
	public static final int RESULT_CONFIRMED = 1;
	public static final int RESULT_CANCELLED = 0;
	private View contentView;
	protected BusinessRulesDialog messageDialog;
	private ListView statusList;
	RelativeLayout techLayout;
	Spinner techSpinner;
	/**
	 * Starts at RESULT_CANCELLED, so a dismissal that leaves this field untouched reports
	 * cancelled.
	 */
	int result = 0;
	/**
	 * Shared with TechSelectionListener, which queries technicians through it.
	 */
	DataSource apiClient = BusinessLogic.getInstance();
	SingleChoiceAdapter statusAdapter;
	SortedItemAdapter techAdapter;

	public StatusPopupDialog2(Context context) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.status_popup, null);

		statusList = ((ListView) contentView.findViewById(R.id.status_list));
		techLayout = ((RelativeLayout) contentView.findViewById(R.id.tech_selection));
		techSpinner = ((Spinner) contentView.findViewById(R.id.tech_spinner));
		Button confirmButton = (Button) contentView.findViewById(R.id.status_confirm);
		// Field initializers run before this constructor body, so the listener fields declared
		// further down are already set here.
		confirmButton.setOnClickListener(confirmListener);
		Button cancelButton = (Button) contentView.findViewById(R.id.status_cancel);
		cancelButton.setOnClickListener(cancelListener);

		confirmButton.setText(PhraseHelper.getPhrase("ActionConfirm", "Confirm"));
		cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));	
		
		((TextView) contentView.findViewById(R.id.assist_title)).setText(PhraseHelper.getPhrase("SelectTechTitle", "Select technician:"));
		((TextView) contentView.findViewById(R.id.textView3)).setText(PhraseHelper.getPhrase("SelectStatusTitle", "Select new status..."));
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before addContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addContentView(
				contentView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// A touch outside the popup does not cancel it.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Rebuilds the status list the same way show does, but without displaying the popup. On a null
	 * or unsuccessful load, the current adapter and the technician row stay as they were.
	 */
	private void loadStatuses() {
		RequestInfo requestInfo = new RequestInfo("UserStatus");
		OperationResult loadResult = apiClient.loadJob(requestInfo);
		if (loadResult != null && loadResult.getStatus() == ResultState.Successful){
			statusAdapter = new SingleChoiceAdapter(loadResult.getResults());
			statusAdapter.setSelectionListener(statusSelectionListener);
			statusList.setOnItemClickListener(statusAdapter);
			statusList.setAdapter(statusAdapter);
			if (statusAdapter.getCount() == 1) {
				Lookup lookup = (Lookup)statusAdapter.getItem(0);
				statusAdapter.setSelectedItem(lookup);
				statusAdapter.notifyDataSetChanged();
			}
			this.techLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final void show() {
		// The statuses are reloaded on every show, so the list reflects the latest load. A null or
		// failed result keeps the previous adapter, if there is one, and the popup still appears.
		RequestInfo requestInfo = new RequestInfo("UserStatus");
		OperationResult loadResult = apiClient.loadJob(requestInfo);
		if (loadResult != null && loadResult.getStatus() == ResultState.Successful){
			statusAdapter = new SingleChoiceAdapter(loadResult.getResults());
			statusAdapter.setSelectionListener(statusSelectionListener);
			statusList.setOnItemClickListener(statusAdapter);
			statusList.setAdapter(statusAdapter);
			// With exactly one status, that row is preselected and the list is redrawn so the
			// selection appears.
			if (statusAdapter.getCount() == 1) {
				Lookup lookup = (Lookup)statusAdapter.getItem(0);
				statusAdapter.setSelectedItem(lookup);
				statusAdapter.notifyDataSetChanged();
			}
			// The technician row starts hidden after each reload; only a later selection can show
			// it.
			this.techLayout.setVisibility(View.GONE);
		}
		super.show();
	}

	public final int getResult() {
		return this.result;
	}

	private View.OnClickListener cancelListener = new PopupCancelListener(this);

	private SelectionListener statusSelectionListener = new TechSelectionListener(this);

	private View.OnClickListener confirmListener = new UserStatusClickListener(this);

	protected final void showResults(List resultResults, RequestInfo requestInfo) {
		// A null list becomes a single unknown-error message, so the rules dialog always has
		// something to display.
		if (resultResults == null) {
			ArrayList data = new ArrayList();
			data.add(new DataValue("", PhraseHelper.getPhrase("MsgErrUnknown", "Unknown error occured"), false, ""));
			resultResults = data;
		}
		// Each call creates a new message dialog, which replaces the one held in messageDialog.
		messageDialog = new BusinessRulesDialog(this.getContext(), MenuManager.getInstance());
		messageDialog.setRequest(requestInfo);
		messageDialog.setRules(resultResults);
		messageDialog.setOnDismissListener(new UserStatusDismissListener(this));
		messageDialog.show();
	}

}
