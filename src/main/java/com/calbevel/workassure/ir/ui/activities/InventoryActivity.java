package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.field.ColumnValue;
import com.calbevel.workassure.ir.framework.comparison.ExclusionFilter;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The technician's equipment inventory (ScreenInventoryDetail, source "InventoryEquipment"). The
 * Filter button opens InventoryFilterActivity; the rows shown are those matching the filters it
 * returns. The list reloads when an InventoryResponse arrives.
 */
public class InventoryActivity extends BaseListActivity {

	/**
	 * ColumnValue criteria returned by the filter screen. Empty shows every row.
	 */
	private List filters = new ArrayList();

	private BroadcastReceiver responseReceiver = new InventoryResponseReceiver(this);

	@Override
	protected final void setupList() {
		super.setupList();

		View header = LayoutInflater.from(this).inflate(R.layout.inventory_header, secondaryHeader);
		Button filterButton = (Button) header.findViewById(R.id.filter);
		filterButton.setText(PhraseHelper.getPhrase("ActionFilter", "Filter"));
		filterButton.setOnClickListener(new FilterClickListener(this));
	}

	@Override
	protected void onResume() {
		// Registered only while resumed; onPause unregisters it, so the two calls stay paired.
		registerReceiver(responseReceiver, new IntentFilter("com.calbevel.workassure.ir.Response"));

		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(responseReceiver);

		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 is the filter screen. The filters are applied after the resume that follows.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			handler.post(new InventoryRefreshTask(this, data));
		}
	}

	/**
	 * Takes the filters of the filter screen's result ("filters", a JSON array of column and value)
	 * and reloads the list with them.
	 */
	final void handleIntent(Intent intent) {
		filters.clear();
		try {
			JSONArray array = new JSONArray(intent.getStringExtra("filters"));
			for (int i = 0; i < array.length(); i++) {
				filters.add(ColumnValue.fromJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		loadData();
	}

	@Override
	protected final void loadData() {
		super.loadData();

		// A row is kept when, for each filtered column, it matches one of the chosen values.
		if (!filters.isEmpty() && queryResult != null
				&& queryResult.getStatus() == ResultState.Successful) {
			listAdapter.bind(ExclusionFilter.retainMatches(queryResult.getResults(), filters),
					screenDefinition,
					PhraseHelper.getSessionValue(dataSource, screenDefinition.getKey()));
		}
	}

}
