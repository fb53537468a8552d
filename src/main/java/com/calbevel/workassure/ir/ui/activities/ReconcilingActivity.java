/*
 * Runs the equipment reconciliation screen. onCreate inflates the reconcile layout into the
 * inherited content zone, wires the add, required-equipment and two done buttons to helper
 * listeners, and chooses the header layout from the display rotation. Once the request is ready,
 * onRequestReady sets localized labels, takes the data source from the service and calls loadData,
 * which installs a list adapter in remove mode. The listeners change that adapter through addItem
 * and removeItem. handleResponse loads the job summary and either shows the returned business
 * rules in a dialog or closes the screen.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.ui.views.BusinessRulesDialog;

import java.util.List;

public class ReconcilingActivity extends BaseStructuredActivity
{
	protected View rootView;
	protected ListView reconciledListView;
	protected Button requiredButton;
	protected com.calbevel.workassure.ir.ui.MultiChoiceAdapter listAdapter;
	protected Button doneButton;
	protected Button doneButton2;
	protected Boolean busy = false;
	protected List pickedItems;
	protected List requiredItems;
	protected com.calbevel.workassure.ir.ui.PopupHelper equipmentFilter;
	protected ReconcileListAdapter pickedAdapter;
	protected ReconcileListAdapter requiredAdapter;
	protected EditText manualEdit;
	protected Button addButton;
	protected ListView itemListView;
	protected ListView reconciledList;
	protected View headerView;

	protected static final String TAG = ReconcilingActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Passing contentZone as the parent attaches the inflated layout to it, so every later
		// findViewById on rootView reaches these widgets.
		rootView = LayoutInflater.from(this).inflate(R.layout.reconcile, contentZone); 

		headerView = rootView.findViewById(R.id.header);
		manualEdit = (EditText)rootView.findViewById(R.id.manual_edit);
		addButton = (Button)rootView.findViewById(R.id.add);
		addButton.setOnClickListener(addListener);
		reconciledList = (ListView)rootView.findViewById(R.id.list_reconciled);
		requiredButton = (Button)rootView.findViewById(R.id.required_equip);
		requiredButton.setOnClickListener(requiredListener);
		doneButton = (Button)rootView.findViewById(R.id.done);
		doneButton.setOnClickListener(doneListener);
		// Both done buttons share one listener, so either runs the same save path.
		// setHeaderVisible shows only one of them at a time.
		doneButton2 = (Button)rootView.findViewById(R.id.done2);
		doneButton2.setOnClickListener(doneListener);
		
		WindowManager mgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int rotation = mgr.getDefaultDisplay().getRotation();
		// Only rotation 0, the display's natural orientation, shows the header. Any other rotation
		// hides it and shows doneButton2 instead.
		setHeaderVisible(rotation == 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// On later changes the check uses the configuration's orientation: portrait shows the
		// header, and landscape or undefined hides it.
		setHeaderVisible(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
		super.onConfigurationChanged(newConfig);
	}

	
	/**
	 * Switches between two layouts. Either the header is shown and the second done button is
	 * hidden, or the header is hidden and the second done button is shown so a done action stays
	 * reachable.
	 */
	private void setHeaderVisible(boolean visible)
	{
		if(visible) {
			headerView.setVisibility(View.VISIBLE);
			doneButton2.setVisibility(View.GONE);
		}
		else {
			headerView.setVisibility(View.GONE);
			doneButton2.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected final void onRequestReady()
	{
		super.onRequestReady();
		
		TextView titleView = (TextView)rootView.findViewById(R.id.title);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ReconcileEquipment", "Reconcile Equipment"));
		titleView = (TextView)rootView.findViewById(R.id.title_reconciled);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("EquipmentPicked", "Picked Up Equipment"));
		requiredButton.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("EquipmentRequired", "Req. Equip"));
		addButton.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ActionAdd", "Add"));
		doneButton.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ActionDone", "Done"));
		doneButton2.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ActionDone", "Done"));

		// With no service, dataSource keeps its previous value, and loadData skips adapter
		// creation if that value is null.
		if(service != null) {
			dataSource = service.getDataSource();
		}

		loadData();
	}
	
	private void onRefresh()
	{
		TextView titleView = (TextView)rootView.findViewById(R.id.title);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ReconcileEquipment", "Reconcile Equipment"));
		titleView = (TextView)rootView.findViewById(R.id.title_reconciled);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("EquipmentPicked", "Picked Up Equipment"));
		requiredButton.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("EquipmentRequired", "Req. Equip"));
		addButton.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ActionAdd", "Add"));
		doneButton.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ActionDone", "Done"));
		doneButton2.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ActionDone", "Done"));
	}

	@Override
	protected final void loadData()
	{
		// addItem and removeItem use the adapter created here, so they need loadData to have run
		// with a non-null data source.
		if(dataSource != null) {
			requiredAdapter = new ReconcileListAdapter(this);
			requiredAdapter.switchToRemoveMode();
			reconciledList.setAdapter(requiredAdapter);
		}
	}

	private View.OnClickListener addListener = new ReconcileSearchClickListener(this);
	
	public final void addItem(String itemNumber)
	{
		// Clears the manual entry field first, so an item number is not left behind for a second
		// add.
		manualEdit.setText("");
		requiredAdapter.addItem(itemNumber);
	}
	
	public final void removeItem(String itemNumber)
	{
		requiredAdapter.removeItem(itemNumber);
	}

	private View.OnClickListener requiredListener = new ReconcileChooseClickListener(this); 
	private View.OnClickListener doneListener = new ReconcileSaveClickListener(this); 
		
	void handleResponse(RequestInfo request)
	{
		OperationResult result = dataSource.loadJobSummary(request);
		
		// A null result is treated like success and closes the screen. Only a non-null result with
		// a status other than Successful opens the rules dialog.
		if(result != null && result.getStatus() != ResultState.Successful)
		{
			BusinessRulesDialog businessRulesDialog = new BusinessRulesDialog(this, MenuManager.getInstance());
			businessRulesDialog.setRules(result.getEntries());
			businessRulesDialog.setRequest(request);
			// The dismiss listener gets both this activity and the dialog, so it can act on the
			// dialog's outcome.
			businessRulesDialog.setOnDismissListener(new ReconcileDismissListener(this, businessRulesDialog));
			businessRulesDialog.show();
		}
		else
		{
			finish();
		}
	}
}
