/*
 * Extends the list screen so that adding and editing service rows open the service edit screen,
 * with the screen id, action key and a UID passed as intent extras. A move-outlet application
 * action opens a dialog instead. Every other action falls through to the base list handling.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.view.MenuItem;

import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.views.MoveOutletDialog;

import java.util.List;

public class ServiceActivity extends BaseListActivity
{
	@Override
	public final void onAdd(FieldModel field)
	{
		// The edit action is looked up from the pressed row. When none is found, nothing is
		// started.
		ActionDefinition actionDef = findEditAction(listAdapter.getPressedRecord());
		if (actionDef != null) {
			Intent intent = new Intent(this, ServiceEditActivity.class);
			intent.putExtra("ScreenId", actionDef.getScreenName());
			intent.putExtra("Action", actionDef.getKey());
			// The UID here comes from the field's key, not from the pressed row.
			intent.putExtra("UID", field.getKey());
			startActivity(intent);
		}
	}
	
	@Override
	protected final void handleScreenAction(ActionDefinition action, Lookup rowData)
	{
		if("ActionAdd".equals(action.getKey())) {
			Intent intent = new Intent(this, ServiceEditActivity.class);
			intent.putExtra("ScreenId", action.getScreenName());
			intent.putExtra("Action", action.getKey());
			// With no row the UID extra is left out, so the edit screen receives only the screen
			// id and action.
			if (rowData != null) {
				intent.putExtra("UID", rowData.getKey());
			}
			startActivity(intent);
		}
		else {
			super.handleScreenAction(action, rowData);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean matched = false;
		
		List actions = screenDefinition.getApplicationActions(); 

		if(actions == null) {
			matched = super.onOptionsItemSelected(item);
		}
		else {
			// The menu item id indexes the application action list, so ids must match action
			// positions.
			ActionDefinition action = (ActionDefinition)actions.get(item.getItemId()); 
			
			if(action.getKey().equals("ActionEquipServiceMove")) {
				MoveOutletDialog dialog = new MoveOutletDialog(this);
				dialog.show();
				dialog.setOnDismissListener(new ServiceDismissListener(this));
				matched = true;
			}
			else {
				matched = super.onOptionsItemSelected(item);
			}
		}
		
		return matched;
	}
}
