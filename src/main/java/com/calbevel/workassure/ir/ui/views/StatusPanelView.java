/*
 * Shows two tappable panels, one with the user's status and the time since it last changed, the
 * other with the active job, filled from records read through the DataSource. setService sets that
 * data source, loads the job-status screen definition and then fills both panels; the update
 * methods read through that source. The ticker Runnable on the view's Handler keeps the elapsed
 * time current: startTicking posts it, updateElapsedTime schedules it again for the start of the
 * next minute, and stopTicking removes it. Taps and dialog dismissals go to listener objects that
 * hold this view.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.LabelTemplateRenderer;
import com.calbevel.workassure.ir.ui.LayoutParamsSize;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatusPanelView extends LinearLayout {

	private LinearLayout userStatusLayout;
	private TextView userStatusText;
	private TextView userTopLeftText;
	private TextView userTopRightText;
	
	private LinearLayout jobStatusLayout;
	private TextView jobStatusText;
	private TextView jobTopLeftText;
	private TextView jobTopRightText;
	public StatusPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);

	}

	public StatusPanelView(Context context) {
		super(context);
		initViews(context);
	}

	public final void setService(InRService service) {
		this.service = service;
		// The data source comes from InRService's static accessor, not from the service passed in.
		this.apiClient = InRService.getDataSource();

		// Loaded only here; while it is null, updateJobStatus stops after setting the status text.
		screenJobStatus = apiClient.loadRecord("ScreenJobStatus");
		updateUserStatus();
		updateJobStatus();
	}

	StatusPopupDialog2 userDialog;
	StatusPopupDialog jobPanel;

	private void initViews(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.status, this);
		userStatusLayout = (LinearLayout) view.findViewById(R.id.user_status);
		userStatusLayout.setOnClickListener(userClickListener);
		jobStatusLayout = (LinearLayout) view.findViewById(R.id.job_status);
		jobStatusLayout.setOnClickListener(jobClickListener);
		userStatusText = (TextView) view.findViewById(R.id.text_user_status);
		userTopLeftText = (TextView) view.findViewById(R.id.text_user_top_left);
		userTopRightText = (TextView) view.findViewById(R.id.text_user_top_right);
		jobStatusText = (TextView) view.findViewById(R.id.text_job_staus);
		jobStatusText.setText(PhraseHelper.getPhrase("JobStatusTitle", "Job status..."));
		jobTopLeftText = (TextView) view.findViewById(R.id.text_job_top_left);
		jobTopRightText = (TextView) view.findViewById(R.id.text_job_top_right);
		
		userTopLeftText.setText(PhraseHelper.getPhrase("MyStatusTitle", "My status..."));
		userStatusText.setText(PhraseHelper.getPhrase("StatusDefault", "Doing nothing"));
		jobTopLeftText.setText(PhraseHelper.getPhrase("ActiveJobDefault", "No active job."));
		// Both dialogs are created once and reused, and their dismiss listeners hold this view.
		userDialog = new StatusPopupDialog2(context);
		userDialog.setOnDismissListener(new PanelDismissHandler(this));
		jobPanel = new StatusPopupDialog(context);
		jobPanel.setOnDismissListener(new PanelDismissRefresher (this));
		
		LayoutParamsSize.WidthFill_HeightWrap.applyTo(this);
		
	}	
	private void clearViews(){
		userStatusLayout.setOnClickListener(null);
		jobStatusLayout.setOnClickListener(null);

		userStatusText.setText("");
		userTopLeftText.setText("");
		userTopRightText.setText("");
		

		jobStatusText.setText("");
		jobTopLeftText.setText("");
		jobTopRightText.setText("");
	}
	/**
	 * These initializers run before the constructor body calls initViews, so the listeners exist
	 * when they are attached.
	 */
	private OnClickListener userClickListener = new PanelFirstClickListener (this);

	private OnClickListener jobClickListener = new PanelSecondClickListener (this);

	final void updateUserStatus() {
		Lookup sessionInfo = PhraseHelper.queryFirstRecord(apiClient, "SessionInfo");

		// With no SessionInfo record, the default texts set in initViews stay on screen.
		if (sessionInfo == null)
			return;

		String statusDescription = sessionInfo
				.getValue("TechStatusDesc");
		userStatusText.setText(statusDescription);

		String lastUpdate = sessionInfo.getValue("StatusDateTime");

		Date upd = DateUtils.parseDateTime(lastUpdate);
		// The stored time and the elapsed display change only when StatusDateTime parses;
		// otherwise the previous value and schedule are kept.
		if (upd != null){
			lastUpdateMillis = upd.getTime();
		
		updateElapsedTime(lastUpdateMillis);
		}
	}

	private ScreenDefinition screenJobStatus;

	/**
	 * Fills the job panel in stages: the active-job check, then the status description, then the
	 * first record of the screen's data source rendered through its primary-left template. Each
	 * early return leaves the later texts as they were.
	 */
	final void updateJobStatus() {
		
		Lookup sessionInfo = PhraseHelper.queryFirstRecord(apiClient, "SessionInfo");

		if (sessionInfo == null)
			return;
		
		
		// A job counts as active when the session's WorkOrderUID is not empty.
		Boolean hasActiveJob = Boolean.valueOf(!StringUtils.isEmpty((sessionInfo
				.getValue("WorkOrderUID"))));
		if (!hasActiveJob){
			jobTopLeftText.setText(PhraseHelper.getPhrase("ActiveJobDefault", "No active job."));
			return;
		}
		
		Lookup jobCurrentStatus = PhraseHelper.queryFirstRecord(apiClient, "JobCurrentStatus");

		if (jobCurrentStatus == null)
			return;

		String jobStatusDesc = jobCurrentStatus.getValue("StatusDesc");		
		jobStatusText.setText(jobStatusDesc);
	
		
		if (screenJobStatus == null)
			return;
		
		RequestInfo request = new RequestInfo(
				screenJobStatus.getDataSourceId());
		request.setAction("ActionRead");
		OperationResult result = apiClient
				.loadJob(request);

		if (result == null)
			return;

		if (result.getStatus() != ResultState.Successful)
			return;

		List jobs = result.getResults();

		// An empty result leaves the left text unchanged, while a null first record clears it.
		if (jobs.size() < 1)
			return;
		Lookup jobStatus = (Lookup) jobs.get(0);

		if (jobStatus == null){
			jobTopLeftText.setText("");
			return;
		}

		String templateString = screenJobStatus.getSummaryList().getPrimaryLeftFormat();
		final List items = screenJobStatus
				.getDataItems();
		String rawText = LabelTemplateRenderer.renderTemplate(
				new FieldModel(jobStatus), items, templateString, "");
		jobTopLeftText.setText(rawText);
		
	}
	protected BusinessRulesDialog jobDialog;
	private void showResults(List results,RequestInfo request) {
		// A non-null list, even an empty one, is shown in a new business-rules dialog that is
		// given the request.
		if (results != null){
			Context context = getContext();
			InRService service = null;
			if (this.service != null)
				service = this.service;
			
			MenuManager menuManager = InRService.getMenuManager();
			jobDialog = new BusinessRulesDialog(context,menuManager);
			
			jobDialog.setRequest(request);
			jobDialog.setRules(results);
			jobDialog.setOnDismissListener(new PanelDismissNoop (this));
			jobDialog.show();
			
			return;
		}
		List<DataValue> displayList = new ArrayList<DataValue>();
		String defaultMsg = PhraseHelper.getPhrase("MsgErrUnknown",
				"Unknown error occured");
		
		displayList.add(new DataValue("", defaultMsg, false, ""));
		
	}
	
	private InRService service;
	
	


	void startTicking() {
		// Restarts the count from now, and removes any pending ticker before posting, so only this
		// new post is queued.
		lastUpdateMillis = System.currentTimeMillis();
		stopTicking();
		handler.postDelayed(ticker, 100);

	}

	public final void stopTicking() {
		handler.removeCallbacks(ticker);
	}

	private DataSource apiClient = null;
	Handler handler = new Handler();
	Runnable ticker = new PanelRefreshTask(this);

	long lastUpdateMillis = 0;

	/**
	 * Shows the hours and minutes elapsed since the given time and schedules
	 * the next update at the start of the next minute.
	 */
	void updateElapsedTime(long timeSourceMillis) {

		long now = SystemClock.uptimeMillis();

		Calendar cal = Calendar.getInstance();

		int sec = cal.get(Calendar.SECOND);
		// For 3,725,000 ms elapsed: 3725 s gives 62 min, so 1 h and 2 min, shown as " 01:02".
		// Hours are not capped, so 125 hours shows as " 125:" followed by the minutes.
		long elapsedMillis = System.currentTimeMillis() - timeSourceMillis;
		int secs = (int) (elapsedMillis / 1000);
		int mins = secs / 60;
		
		int remainingMins = mins % 60;
		int hours = mins / 60;
		String hoursString = String.valueOf(hours);
		String minutesString = remainingMins < 10 ? ":0" + remainingMins
				: ":" + remainingMins;
		hoursString = hours < 10 ? "0" + hours : hoursString;
		String rawText = " " + hoursString + minutesString;

		userTopRightText.setText(rawText);
		// Waits until the next whole minute on the wall clock: at second 45 the delay is 15,000
		// ms. It is added to uptimeMillis, the clock that postAtTime uses.
		long delta = (60 - sec) * 1000;
		
		handler.postAtTime(ticker, now + delta);
	}

	public final void showUserDialog() {
		userDialog.show();
	}

	public final void showJobPanel() {
		jobPanel.show();
	}
}
