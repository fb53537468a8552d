/*
 * Asks for an equipment return reason, and optionally a comment, before a return request is sent.
 * loadReasons must come first: it keeps the request and loads the screen definition, the user id
 * and the reason rows. show opens the window only when rows exist. That guard also makes onCreate,
 * which runs on first show, come after loadReasons, since onCreate reads screen and userName to
 * decide whether to build the comment field. The OK and Cancel listeners use the package-private
 * fields, and resultCode becomes RESULT_OK only after a non-failing submit.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.activities.EquipmentActivity;

import java.util.List;
import java.util.Map;

public class ReturnReasonDialog extends Dialog {

	/**
	 * Field initializers create okListener and cancelListener before this body attaches them. The
	 * labels are set later, in onCreate.
	 */
	public ReturnReasonDialog(Context ctx) {
		super(ctx);
		context = ctx;
		rootView = LayoutInflater.from(ctx).inflate(R.layout.equip_return_reason, null);
		reasonSpinner = (Spinner) rootView.findViewById(R.id.reason);
		okButton = (Button) rootView.findViewById(R.id.ok);
		okButton.setOnClickListener(okListener);
		cancelButton = (Button) rootView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);
		service = BusinessLogic.getInstance();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before addContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addContentView(rootView, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		// A touch outside the window does not cancel the dialog.
		setCanceledOnTouchOutside(false);
		((TextView) rootView.findViewById(R.id.lbl_title)).setText(PhraseHelper.getPhrase("ScreenEquipmentReturnReason", "Equipment Return Reason"));
		((TextView) rootView.findViewById(R.id.hittype_label)).setText((new StringBuilder()).append(PhraseHelper.getPhrase("ReasonCodeDesc", "Reason")).append(":")
				.toString());
		LayoutInflater inf = LayoutInflater.from(ProtocolRegistry.getInstance().getStatusTracker().getContext());
		
		// The comment field is built only when the return reason comment is enabled and the screen
		// defines EquipReturnComment. Otherwise commentEnabled ends false and submit sends an empty
		// comment.
		if (BusinessLogic.getInstance().isReturnReasonCommentEnabled()) {
			commentEnabled = true;
		} else {
			commentEnabled = false;
		}
		if (screen.getDataItem("EquipReturnComment") == null || !commentEnabled) {
			if(commentEnabled){
				// This branch is reached only when the setting is on but the screen lacks
				// EquipReturnComment. The warning is logged and commentEnabled is cleared, so
				// submit treats the comment as off.
				Log.w(logTag ,"We Enabled the comment, but we have't build the widget due to wrong configuration");
				commentEnabled = false;
			}
		} else {			
			TableLayout layout = (TableLayout) rootView.findViewById(R.id.tableLayout1);			
			layout.addView(inf.inflate(R.layout.returnreasoncomment, null));
			commentField = (EditText) rootView.findViewById(R.id.returnReasonCom);
			// The comment's edit settings come from the field edit map, keyed by the user id that
			// loadReasons stored. Its EquipReturnComment row supplies editable and FieldLength.
			Map masterdata = BusinessLogic.getInstance().getFieldEditMap(userName);
			Lookup rowdata = (Lookup) masterdata.get("EquipReturnComment");
			String editable = rowdata.getValue("editable");
			String fieldlength = rowdata.getValue("FieldLength");
			// An editable value of "0" makes the field read-only: no cursor and no focus by key or
			// touch, so nothing can be typed.
			if (editable.equals("0")) {
				commentField.setCursorVisible(false);
				commentField.setFocusable(false);
				commentField.setFocusableInTouchMode(false);
			}
			if (commentEnabled) {				
				((TextView) rootView.findViewById(R.id.equiphitcom_label)).setText((new StringBuilder()).append(
						PhraseHelper.getPhrase("EquipReturnCommentDesc", "Comment")).append(":").toString());
			} 
			// FieldLength caps the typed length; for example, "40" allows at most 40 characters.
			// It must parse as an integer, or parseInt throws.
			commentField.setFilters(new InputFilter[] { new android.text.InputFilter.LengthFilter(Integer
					.parseInt(fieldlength)) });
		}
		okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
		cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
	}

	private void updateLabels() {
		((TextView) rootView.findViewById(R.id.lbl_title)).setText(PhraseHelper.getPhrase("ScreenEquipmentReturnReason", "Equipment Return Reason"));
		((TextView) rootView.findViewById(R.id.hittype_label)).setText((new StringBuilder()).append(PhraseHelper.getPhrase("ReasonCodeDesc", "Reason")).append(":")
				.toString());
		if (commentEnabled) {
			((TextView) rootView.findViewById(R.id.equiphitcom_label)).setText((new StringBuilder()).append(
					PhraseHelper.getPhrase("EquipReturnCommentDesc", "Comment")).append(":").toString());
		}
		okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
		cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
	}

	/**
	 * Keeps reqInfo as the request that OK will fill and send. Reason rows load from the data
	 * source of the screen's EquipReturnReasonList item, using the request's original data.
	 * Without that item, items stays null and show never opens the window.
	 */
	public final void loadReasons(RequestInfo reqInfo) {
		request = reqInfo;
		screen = service.loadRecord(screenName);
		reasonList = screen.getDataItem("EquipReturnReasonList");
		if (reasonList != null) {
			// Stored for onCreate, which looks up the comment field's edit settings by this id.
			userName = BusinessLogic.getInstance().getSmsBuid(); 
			RequestInfo info = new RequestInfo(reasonList.getDataSrcId());
			info.setOriginalData(request.getOriginalData());
			OperationResult jobResult = service.loadJob(info);
			items = jobResult.getResults();
			adapter = new SortedItemAdapter(items, reasonList);
			reasonSpinner.setAdapter(adapter);
		}
		
	}

	/**
	 * Opens only when loadReasons found at least one reason. With an empty or missing list,
	 * nothing is shown and resultCode stays unchanged.
	 */
	public void show() {
		if (items != null && items.size() != 0) {
			super.show();
		}
	}

	/**
	 * Returns RESULT_OK after a non-failing submit. Otherwise it returns 0 on a new dialog, since
	 * Cancel never changes the value.
	 */
	public final int getResultCode() {
		return resultCode;
	}

	/**
	 * Runs the same steps as ReasonOkClickListener.onClick: check the comment rule, fill
	 * EquipReturnReason and EquipReturnComment, reset the request status, then submit.
	 */
	private void submit() {
		Lookup lookup;
		lookup = (Lookup) reasonSpinner.getSelectedItem();
		String reasonCode = lookup.getValue("Reason");
		String comment = lookup.getValue("CommentRequired");
		// A comment is required only when the field is enabled and the selected reason has
		// CommentRequired "1". A whitespace-only entry counts as empty.
		if(Boolean.valueOf(commentEnabled && comment.equals("1")) && commentField.getText().toString().trim().length() <= 0){
			Toast toast = Toast.makeText(ProtocolRegistry.getInstance().getStatusTracker().getContext(),
					PhraseHelper.getPhrase("EquipReturnCommentRequired", "Comment Is Required"), Toast.LENGTH_SHORT);
			toast.show();	
		} else {
			String labelName = "";
			if (reasonList != null) {
				labelName = reasonList.getDataSrcLookupColumns();
			}
			request.getInputs().put("EquipReturnReason", new DataValue2(reasonCode, lookup, labelName));
			if (commentEnabled){
				request.getInputs().put("EquipReturnComment", new DataValue2(commentField.getText().toString()));
			}else{
				request.getInputs().put("EquipReturnComment", new DataValue2(""));
			}
			// The request object is reused across presses, so its status is reset before each
			// summary load.
			request.getStatus().reset();
			OperationResult jobSummary = service.loadJobSummary(request);
			// A null summary is handled like Fail. Any other status counts as success and closes
			// the dialog.
			if (jobSummary == null || jobSummary.getStatus() == ResultState.Fail) {
				PhraseHelper.submitRequest(service, request, getContext());
			} else {
				resultCode = android.app.Activity.RESULT_OK;
				dismiss();
				PhraseHelper.showActionMessage(context, request.getAction());
				if (context instanceof EquipmentActivity) {
					((EquipmentActivity) context).refresh();
				}
			}
		}
	}

	

	/**
	 * Used on the success path to show the action message, and refreshed there when it is an
	 * EquipmentActivity.
	 */
	Context context;

	int resultCode;

	private View rootView;

	private ScreenDefinition screen;

	/**
	 * Null when the screen lacks EquipReturnReasonList. In that case the label columns sent with
	 * the reason are empty.
	 */
	DataItem reasonList;

	private List items;

	private SortedItemAdapter adapter;

	
	/**
	 * Supplied by the caller and filled in place, so the caller's object carries the chosen reason
	 * and comment afterwards.
	 */
	RequestInfo request;

	private Button okButton;

	private Button cancelButton;

	private static final String screenName = "ScreenEquipmentReturnReason";

	DataSource service;

	private String userName;

	/**
	 * Assigned only when the comment widget is built. After onCreate, a true commentEnabled means
	 * this is set.
	 */
	EditText commentField;

	/**
	 * True only when the setting is enabled and the screen defines EquipReturnComment, as decided
	 * in onCreate.
	 */
	boolean commentEnabled;

	Spinner reasonSpinner;

	private android.view.View.OnClickListener okListener = new ReasonOkClickListener(this);

	private android.view.View.OnClickListener cancelListener = new ReasonCancelClickListener(this);

	private static final String logTag = ReturnReasonDialog.class.getSimpleName();

}
