/*
 * Shows a list screen that uses a schedule-specific adapter when the launching intent names the
 * schedule screen, and the base adapter otherwise. A context menu pick on a row is matched against
 * actions loaded for the pressed record, and PTO withdrawal is handled by a dialog. A PTO request
 * screen action opens a request dialog instead of navigating. A response broadcast receiver is
 * registered in onResume and unregistered in onPause, so it listens only while the screen is
 * resumed.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.BaseAdapter;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.RowListAdapter;
import com.calbevel.workassure.ir.ui.views.PtoRequestDialog;
import com.calbevel.workassure.ir.ui.views.PtoWithdrawDialog;

import java.util.List;

public class ScheduleActivity extends BaseListActivity
{
	protected BaseAdapter adapter;
	Drawable linkDrawable;
	Drawable linkBreakDrawable;
	
	protected static final String TAG3 = ScheduleActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		linkDrawable = getResources().getDrawable(R.drawable.link);
		linkBreakDrawable = getResources().getDrawable(R.drawable.link_break);
	}
	
	@Override
	protected final BaseAdapter createAdapter()
	{
		Intent intent = getIntent();
		// The intent must carry a ScreenId extra, because its value is compared here to pick the
		// adapter.
		String screenName = intent.getStringExtra("ScreenId");
		
		if(screenName.equals("ScreenSchedule")) {
			adapter = new ScheduleListAdapter(this);
		}
		else {
			adapter = super.createAdapter(); 
		}
		
		// The chosen adapter is kept in the field so onContextItemSelected can read its pressed
		// record later.
		return adapter;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean matched = false;
		
		// This cast requires createAdapter to have produced a RowListAdapter for this screen.
		RowListAdapter rowAdapter = (RowListAdapter)adapter;
		Lookup pressed = rowAdapter.getPressedRecord();
		
		if(pressed == null) {
			// Normal menu.
			matched = super.onContextItemSelected(item);
		}
		else {
			
			List actions = screenDefinition.loadData(pressed); 
	
			if(actions == null) {
				// Normal menu.
				matched = super.onContextItemSelected(item);
			}
			else {
				// The menu item id is used as an index into the loaded action list, so item ids
				// must match action positions.
				ActionDefinition action = (ActionDefinition)actions.get(item.getItemId()); 
				
				if(action.getKey().equals("ActionWithdrawPTO")) {
					PtoWithdrawDialog dialog = new PtoWithdrawDialog(this);
					dialog.bind(dataSource, pressed);
					dialog.setOnDismissListener(new ScheduleDismissListener(this));
					dialog.show();
					matched = true;
				}
				else {
					matched = super.onOptionsItemSelected(item);
				}
			}
		}
		
		return matched;
	}
		
	@Override
	protected final void handleScreenAction(ActionDefinition action, Lookup rowData)
	{
		// The literal is compared first, so a null screen name falls through to the base handling.
		if("ScreenRequestPTO".equals(action.getScreenName())) {
			PtoRequestDialog dialog = new PtoRequestDialog(this);
			dialog.setSession(service.getDataSource());
			dialog.setOnDismissListener(new ScheduleDialogDismissListener(this));
			dialog.show();
		}
		else {
			super.handleScreenAction(action, rowData);
		}
	}
	
	@Override
	protected void onResume()
	{
		IntentFilter intentFilter = new IntentFilter("com.calbevel.workassure.ir.Response");
		registerReceiver(responseReceiver, intentFilter);
		
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// Pairs with the registration in onResume, so each resume and pause registers and removes
		// the receiver exactly once.
		unregisterReceiver(responseReceiver);
		super.onPause();
	}
	
	private BroadcastReceiver responseReceiver = new ScheduleResponseReceiver(this);
}
