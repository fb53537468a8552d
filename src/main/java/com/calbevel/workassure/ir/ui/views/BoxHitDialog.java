/*
 * Shows a confirmation dialog that submits a box hit against an outage record, with an optional
 * choice of hit type. loadHitTypes must run first: it stores the record, loads the screen
 * definition and fills the spinner, and submitBoxHit relies on the screen it loaded. show then
 * either submits at once or opens the window. The Yes listener calls submitBoxHit, while No only
 * dismisses. A successful submit sets submitted, which stops later show calls from reopening the
 * window.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.List;

public final class BoxHitDialog extends Dialog
{

	/**
	 * Field initializers run before this body, so yesListener and noListener already exist when
	 * they are attached to the buttons here.
	 */
	public BoxHitDialog(Context context) {
		super(context);
		rootView = LayoutInflater.from(context).inflate(R.layout.box_hit, null);
		hitTypeSpinner = (Spinner) rootView.findViewById(R.id.hittype);
		reasonRow = rootView.findViewById(R.id.reason_row);
		confirmationLabel = (TextView) rootView.findViewById(R.id.lbl_confirmation);
		yesButton = (Button) rootView.findViewById(R.id.yes);
		yesButton.setOnClickListener(yesListener);
		noButton = (Button) rootView.findViewById(R.id.no);
		noButton.setOnClickListener(noListener);
		((TextView) rootView.findViewById(R.id.lbl_title)).setText(PhraseHelper.getPhrase("ScreenBoxHit",
				"Box Hit"));
		((TextView) rootView.findViewById(R.id.hittype_label)).setText(PhraseHelper
				.getPhrase("HitTypeList", "Hit Type"));
		yesButton.setText(PhraseHelper.getPhrase("ActionYes", "Yes"));
		noButton.setText(PhraseHelper.getPhrase("ActionNo", "No"));
		service = BusinessLogic.getInstance();
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It has to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Width fills the parent and height wraps the content. A touch outside the window does not
		// cancel the dialog.
		getWindow().addContentView(rootView,
				new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(false);
	}

	private void updateLabels() {
		((TextView) rootView.findViewById(R.id.lbl_title)).setText(PhraseHelper.getPhrase("ScreenBoxHit",
				"Box Hit"));
		((TextView) rootView.findViewById(R.id.hittype_label)).setText(PhraseHelper
				.getPhrase("HitTypeList", "Hit Type"));
		yesButton.setText(PhraseHelper.getPhrase("ActionYes", "Yes"));
		noButton.setText(PhraseHelper.getPhrase("ActionNo", "No"));
	}

	/**
	 * Loads hit-type rows from the data source named by the screen's HitTypeList item, passing
	 * outageInfo as original data. If the screen has no HitTypeList item, hitTypes keeps its prior
	 * value, which is null on a new dialog.
	 */
	public final void loadHitTypes(Lookup outageInfo) {
		boxData = outageInfo;
		screen = service.loadRecord(screenName);
		hitTypeList = screen.getDataItem("HitTypeList");
		if (hitTypeList != null) {
			RequestInfo info = new RequestInfo(hitTypeList.getDataSrcId());
			info.setOriginalData(boxData);
			OperationResult jobResult = service.loadJob(info);
			hitTypes = jobResult.getResults();
		}
		// When the lookup returns no hit types, the hit type row is hidden.
		if (hitTypes != null && hitTypes.size() > 0) {
			adapter = new SortedItemAdapter(hitTypes, hitTypeList);
			hitTypeSpinner.setAdapter(adapter);
		} else {
			reasonRow.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: if setConfirmation was never called and the lookup returned zero rows, there is
	 * nothing to ask, so the request goes straight to submitBoxHit and the window never appears.
	 * Otherwise the window opens unless a prior submit succeeded.
	 */
	public final void show() {
		if (confirmationLabel.getText().equals("") && (hitTypes == null || hitTypes.size() <= 0)) {
			submitBoxHit();
		} else if (!submitted) {
			super.show();
		}
	}

	/**
	 * Any non-empty text set here makes show open the window, even when there are no hit types.
	 */
	public final void setConfirmation(String text) {
		confirmationLabel.setText(text);
	}

	/**
	 * Sends ActionBoxHit to the screen's data source with the outage record as original data, so
	 * loadHitTypes must already have set screen and boxData.
	 */
	final void submitBoxHit()
	{
		RequestInfo request = new RequestInfo(screen.getDataSourceId());
		request.setOriginalData(boxData);
		request.setAction("ActionBoxHit");
		// When the hit type row was hidden, the spinner has no adapter, so the selection is null
		// and no HitType input is sent.
		Lookup recordData = (Lookup) hitTypeSpinner.getSelectedItem();
		if (recordData != null) {
			String hitType = recordData.getValue("HitType");
			String labelName = "";
			if (hitTypeList != null) {
				labelName = hitTypeList.getDataSrcLookupColumns();
			}
			// DataValue2 gets the row's HitType column, the whole selected row, and the lookup
			// columns of HitTypeList. The lookup columns are empty when the list item is absent.
			request.getInputs().put("HitType", new DataValue2(hitType, recordData, labelName));
		}
		OperationResult opResult = service.loadJobSummary(request);
		// A null result leaves the dialog as it is. Any status other than Successful opens a
		// BusinessRulesDialog with the result's entries and the same request, and this dialog
		// stays open behind it.
		if (opResult != null) {
			if (opResult.getStatus() != ResultState.Successful) {
				BusinessRulesDialog dlg = new BusinessRulesDialog(rootView.getContext(), MenuManager
						.getInstance());
				dlg.setRules(opResult.getEntries());
				dlg.setRequest(request);
				dlg.show();
			} else {
				Toaster.show(rootView.getContext(), PhraseHelper.getPhrase("MsgInfoReqSubmitted",
						"Request submitted"));
				dismiss();
				// Set after a successful submit, so show's second branch will not reopen a dialog
				// whose request went through.
				submitted = true;
			}
		}
	}

	private View rootView;

	private ScreenDefinition screen;

	private DataItem hitTypeList;

	/**
	 * Rows from the hit type lookup. This stays null until loadHitTypes finds a HitTypeList item.
	 */
	private List hitTypes;

	private SortedItemAdapter adapter;

	private Lookup boxData;

	private Button yesButton;

	private Button noButton;

	private static final String screenName = "ScreenBoxHit";

	private DataSource service;

	private View reasonRow;

	private TextView confirmationLabel;

	private Spinner hitTypeSpinner;

	private boolean submitted = false;

	/**
	 * Created during field initialization, before the constructor body attaches them to the
	 * buttons.
	 */
	private android.view.View.OnClickListener yesListener = new BoxHitYesClickListener(this);

	private android.view.View.OnClickListener noListener = new BoxHitNoClickListener(this);
}
