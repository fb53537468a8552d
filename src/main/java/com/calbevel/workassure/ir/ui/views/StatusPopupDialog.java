/*
 * Lets the user pick a new job status from a single-choice list and send it. show loads the
 * statuses only when a SessionInfo record exists, and opens the window only when the list is
 * non-empty. A failed load opens a BusinessRulesDialog through showResult instead. The confirm and
 * cancel listeners read statusAdapter and service and set resultCode, which getResultCode reports
 * after dismissal. showResult keeps its rules dialog in messageDialog so StatusDismissListener can
 * read the choice.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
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
import com.calbevel.workassure.ir.ui.SingleChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

public final class StatusPopupDialog extends Dialog {

	/**
	 * Field initializers set confirmListener, cancelListener and service before this body runs, so
	 * the listeners can be attached here.
	 */
	public StatusPopupDialog(Context context) {
		super(context);
		rootView = LayoutInflater.from(context).inflate(R.layout.status_popup, null);
		statusList = (ListView) rootView.findViewById(R.id.status_list);
		Button confirmButton = (Button) rootView.findViewById(R.id.status_confirm);
		confirmButton.setOnClickListener(confirmListener);
		Button cancelButton = (Button) rootView.findViewById(R.id.status_cancel);
		cancelButton.setOnClickListener(cancelListener);
		confirmButton.setText(PhraseHelper.getPhrase("ActionConfirm", "Confirm"));
		cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
		TextView tv = (TextView) rootView.findViewById(R.id.textView3);
		tv.setText(PhraseHelper.getPhrase("SelectStatusTitle", "Select new status..."));
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before addContentView, since window features cannot be requested once
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addContentView(rootView,
				new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Runs the same steps as show but reports whether the list ended non-empty. It returns false
	 * when there is no session, a null result, a failed load or no rows.
	 */
	private boolean loadStatuses() {

		Lookup sessionData = PhraseHelper.queryFirstRecord(service, "SessionInfo");
		if (sessionData != null) {			
			RequestInfo jobStatus = new RequestInfo("JobStatus");
			OperationResult result = service.loadJob(jobStatus);
			if (result == null) {
				return false;
			}
			if (result.getStatus() != ResultState.Successful) {
				showResult(result.getEntries(), null);
			} else {
				List statuses = result.getResults();
				if (statuses != null) {
					statusAdapter = new SingleChoiceAdapter(statuses);
					statusList.setOnItemClickListener(statusAdapter);
					statusList.setAdapter(statusAdapter);
					// A lone status is selected up front, so Confirm works without a tap.
					// notifyDataSetChanged redraws the list to show that selection.
					if (statusAdapter.getCount() == 1) {
						statusAdapter.setSelectedItem((Lookup) statusAdapter.getItem(0));
						statusAdapter.notifyDataSetChanged();
					}
					if (statusAdapter.getCount() > 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Example: a session plus three status rows fills the list and opens the window. A missing
	 * session record, a null result or zero rows leave it closed.
	 */
	public final void show() {
		boolean display = false;
		Lookup sessionData = PhraseHelper.queryFirstRecord(service, "SessionInfo");
		if (sessionData != null) {			
			RequestInfo jobStatus = new RequestInfo("JobStatus");
			OperationResult result = service.loadJob(jobStatus);
			if (result != null) {
				if (result.getStatus() != ResultState.Successful) {
					// A failed plain load has no action request, so the rules dialog gets null for
					// it.
					showResult(result.getEntries(), null);
				} else {
					List statuses = result.getResults();
					if (statuses != null) {
						statusAdapter = new SingleChoiceAdapter(statuses);
						statusList.setOnItemClickListener(statusAdapter);
						statusList.setAdapter(statusAdapter);
						if (statusAdapter.getCount() == 1) {
							statusAdapter.setSelectedItem((Lookup) statusAdapter.getItem(0));
							statusAdapter.notifyDataSetChanged();
						}
						if (statusAdapter.getCount() > 0) {
							display = true;
						}
					}
				}
			}
		}
		if (display) {
			super.show();
		}
	}

	public final int getResultCode() {
		return resultCode;
	}

	/**
	 * A null message list becomes one unknown-error entry, so the rules dialog always has
	 * something to show. Each call replaces messageDialog with a new dialog.
	 */
	protected final void showResult(List messages, RequestInfo request) {
		if (messages == null) {
			messages = new ArrayList();
			messages.add(new DataValue("", PhraseHelper.getPhrase("MsgErrUnknown",
					"Unknown error occured"), false, ""));
		}
		messageDialog = new BusinessRulesDialog(rootView.getContext(), MenuManager.getInstance());
		messageDialog.setRequest(request);
		messageDialog.setRules(messages);
		messageDialog.setOnDismissListener(new StatusDismissListener(this));
		messageDialog.show();

	}

	private View rootView;

	/**
	 * Replaced on every show, and null until a successful load returns rows.
	 */
	SingleChoiceAdapter statusAdapter;

	private ListView statusList;

	/**
	 * Starts at RESULT_CANCELED (0). Only a confirmed edit sets RESULT_EDITED.
	 */
	int resultCode = 0;

	protected BusinessRulesDialog messageDialog;

	public static final int RESULT_EDITED = 1;

	public static final int RESULT_CANCELED = 0;

	private android.view.View.OnClickListener cancelListener = new StatusCancelClickListener(this);

	private android.view.View.OnClickListener confirmListener = new StatusConfirmClickListener(this);

	/**
	 * Initialized with the fields, before the constructor body runs.
	 */
	DataSource service = BusinessLogic.getInstance();
}
