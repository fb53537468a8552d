/*
 * Runs a signal level list screen with a save header whose Save button stays disabled until a row
 * is removed. loadData reloads the list, hides the house-check application action when the list is
 * empty, and sets measuredFlag from the read-only state of the MeasuredValue item. When the job is
 * not editable, it forces measuredFlag to true and hides Save. A save action reloads the data only
 * when saveAll succeeds.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;

public class SignalLevelActivity extends BaseListActivity
{
	protected TextView titleView;
	protected Button saveButton;
	private View headerView4 = null;
	boolean measuredFlag = true;

	@Override
	protected final void setupList()
	{
		super.setupList();
		// Every save from this screen uses the edit action name.
		actionName = "ActionEdit";
		
		headerView4 = LayoutInflater.from(this).inflate(R.layout.common_save_header, secondaryHeader); 
		titleView = (TextView)headerView4.findViewById(R.id.title);
		titleView.setText(getTitle());
		saveButton = (Button)headerView4.findViewById(R.id.save);
		saveButton.setOnClickListener(saveListener);
		saveButton.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ActionSave", "Save")); 
		// The button stays disabled until onRemove enables it.
		saveButton.setEnabled(false);
	}

	@Override
	protected final void loadData()
	{
		super.loadData();
		if(listAdapter.getCount() == 0 && screenDefinition != null)
			screenDefinition.setApplicationAction("ActionHouseCheck", false, false, "");
		
		if(screenDefinition != null)
		{
			titleView.setText(screenDefinition.getDisplayName());
			// See if the measured value allows to edit.
			DataItem item = screenDefinition.getDataItem("MeasuredValue");
			if(item != null)
				measuredFlag = item.isReadOnly(); 
		}
		
		if (!com.calbevel.workassure.ir.ui.PhraseHelper.isJobEditable()) {
			saveButton.setVisibility(View.INVISIBLE);
			measuredFlag = true;
		}
	}
	
	private void releaseAdapter()
	{
		if (!com.calbevel.workassure.ir.ui.PhraseHelper.isJobEditable()) {
			saveButton.setVisibility(View.INVISIBLE);
			measuredFlag = true;
		}
	}

	@Override
	protected final BaseAdapter createAdapter() 
	{
		return new SignalLevelListAdapter(this); 
	}

	protected View.OnClickListener saveListener = new SignalLevelClickListener(this);

	@Override
	protected final void handleAction(ActionDefinition action, Lookup rowData)
	{
		if(action.getKey().equals("ActionSave"))
		{
			if(saveAll())
			{
				// Data is reloaded only after a successful save, so the list shows what was
				// stored.
				loadData();
			}
		}
		else
		{
			super.handleAction(action, rowData);
		}
	}

	@Override
	public final void onRemove(FieldModel field)
	{
		// The button is enabled only while rows remain after the removal.
		if (hasRows()) {
			saveButton.setEnabled(true);
		}
	}
}
