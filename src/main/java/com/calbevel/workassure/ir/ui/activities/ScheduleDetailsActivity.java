/*
 * Shows one day's schedule. The date from the launching intent selects a row of the user schedule
 * table; that row's break records fill a list, and its start, stop, at-work and formatted date
 * values fill text views. onCreate reads the date and binds the views. onRequestReady sets
 * localized labels, gets the data source from the service and calls loadData. If no row matches or
 * the break request fails, only a log line is written and the views keep their label text.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.DataFormatter;
import com.calbevel.workassure.ir.ui.RowListAdapter;

import java.util.List;

public class ScheduleDetailsActivity extends BaseStructuredActivity
{
	protected View rootView;
	protected ListView breakListView;
	protected RowListAdapter breakAdapter;
	protected TextView startView;
	protected TextView stopView;
	protected TextView workView;
	protected TextView dateView;

	/**
	 * Starts empty and is replaced by the intent's ScheduleDate extra. It is compared as a raw
	 * string with each row's stored ScheduleDate value.
	 */
	private String scheduleDate = "";

	protected static final String TAG = ScheduleDetailsActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			scheduleDate = intent.getStringExtra("ScheduleDate");
		}

		rootView = LayoutInflater.from(this).inflate(R.layout.schedule, contentZone); 

		breakListView = (ListView)rootView.findViewById(R.id.list);
		startView = (TextView)rootView.findViewById(R.id.start);
		stopView = (TextView)rootView.findViewById(R.id.stop);
		workView = (TextView)rootView.findViewById(R.id.sched_work);
		dateView = (TextView)rootView.findViewById(R.id.sched_date);
	}

	@Override
	protected final void onRequestReady()
	{
		super.onRequestReady();
		
		TextView titleView = (TextView)rootView.findViewById(R.id.text_current);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ScheduleDate", "Schedule Date") + ":");
		titleView = (TextView)rootView.findViewById(R.id.text_work);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("AtWork", "At Work") + ":");
		titleView = (TextView)rootView.findViewById(R.id.text_start);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("StartTime", "Start Time") + ":");
		titleView = (TextView)rootView.findViewById(R.id.text_stop);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("StopTime", "Stop Time") + ":");
		titleView = workView;
		// The at-work view first shows the localized Yes. loadData overwrites it with the record's
		// AtWork value once the breaks load.
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ActionYes", "Yes"));

		if(service != null) {
			dataSource = service.getDataSource();
		}

		loadData();
	}

	private void onRefresh()
	{
		TextView titleView = (TextView)rootView.findViewById(R.id.text_current);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ScheduleDate", "Schedule Date") + ":");
		titleView = (TextView)rootView.findViewById(R.id.text_work);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("AtWork", "At Work") + ":");
		titleView = (TextView)rootView.findViewById(R.id.text_start);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("StartTime", "Start Time") + ":");
		titleView = (TextView)rootView.findViewById(R.id.text_stop);
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("StopTime", "Stop Time") + ":");
		titleView = workView;
		titleView.setText(com.calbevel.workassure.ir.ui.PhraseHelper.getPhrase("ActionYes", "Yes"));
	}

	@Override
	protected final void loadData()
	{
		if(dataSource != null) {
			List schedResults = com.calbevel.workassure.ir.ui.PhraseHelper.queryRecords(dataSource, "UserScheduleTable"); 
			Lookup schedRecord = null;
			// Loop through results, find the item that has the same schedule date.
			for(Lookup result : (List<Lookup>)schedResults) {
				// The loop does not stop at the first match, so if several rows share the date,
				// the last one is used.
				if (result.getValue("ScheduleDate").equals(scheduleDate)) {
					schedRecord = result; 
				}
			}

			if (schedRecord == null) {
				Log.i(TAG, "Failed to find the schedule row by ScheduleDate");
				return;
			}

			RequestInfo breakRequest = new RequestInfo("UserBreakTable");
			// The matched schedule row goes along as original data, which ties the break query to
			// that day.
			breakRequest.setOriginalData(schedRecord);
			OperationResult breakResult = dataSource.loadJob(breakRequest);
			if(breakResult != null && breakResult.getStatus() == ResultState.Successful) {
				// The screen definition is replaced with the break screen's, which then drives the
				// adapter binding and the session value key.
				screenDefinition = dataSource.loadRecord("ScreenBreak");
				breakAdapter = new RowListAdapter();
				breakAdapter.bind(breakResult.getResults(), screenDefinition, com.calbevel.workassure.ir.ui.PhraseHelper.getSessionValue(dataSource, screenDefinition.getKey()));
				breakListView.setAdapter(breakAdapter); 
				startView.setText(schedRecord.getValue("StartTime"));
				stopView.setText(schedRecord.getValue("StopTime"));
				workView.setText(schedRecord.getValue("AtWork"));
				
				// This local shadows the field. It holds the row's stored date for display and
				// leaves the match key unchanged.
				String scheduleDate = schedRecord.getValue("ScheduleDate"); 
				Lookup fieldLookup = com.calbevel.workassure.ir.ui.PhraseHelper.findFieldByCode("ScheduleDate");
				
				// With no field definition for ScheduleDate, the stored value is shown as is.
				// Otherwise it is formatted with the user's culture.
				if (fieldLookup != null) {
					scheduleDate = DataFormatter.formatField(fieldLookup, scheduleDate, InRService.getUserCulture());
				}
				
				dateView.setText(scheduleDate);
			}
			else {
				Log.i(TAG, "Failed to retrieve break table for schedule item.");
			}
		}

	}
}
