package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.RowViewFactory;

import java.util.List;

/**
 * Activity for viewing messages, with previous/next navigation and
 * reply, forward and resend actions.
 */
public class MessageViewActivity extends BaseEditActivity {
		
	/**
	 * Stays -1 until selectIndex records the position of the shown message.
	 */
	int selectedIndex = -1;
	String parentScreenId = "";

	// Header view with the previous/next/forward/reply/resend buttons
	private View headerView3 = null;
	private Button prevButton;
	private Button nextButton;
	private Button forwardButton;
	private Button replyButton;
	private Button resendButton;

	private View.OnClickListener prevClickListener = new PreviousMessageClickListener(this);
	private View.OnClickListener nextClickListener = new NextMessageClickListener(this);
	private View.OnClickListener resendClickListener = new MessageSendClickListener(this);
	private View.OnClickListener replyClickListener = new ReplyClickListener(this);
	private View.OnClickListener forwardClickListener = new ForwardClickListener(this);

	private RowViewFactory resultListener = new MessageRowFactory(this);

	/**
	 * Create the UI header - prev/next/forward/reply/resend buttons
	 */
	@Override
    protected final void setupHeader() {
		headerView3 = LayoutInflater.from(this).inflate(R.layout.message_view_header, secondaryHeader);

		prevButton = (Button)headerView3.findViewById(R.id.prev);
		prevButton.setOnClickListener(prevClickListener);
		nextButton = (Button)headerView3.findViewById(R.id.next);
		nextButton.setOnClickListener(nextClickListener);
		forwardButton = (Button)headerView3.findViewById(R.id.forward);
		forwardButton.setOnClickListener(forwardClickListener);
		replyButton = (Button)headerView3.findViewById(R.id.reply);
		replyButton.setOnClickListener(replyClickListener);
		resendButton = (Button)headerView3.findViewById(R.id.resend);
		resendButton.setOnClickListener(resendClickListener);

		// Set button text
		prevButton.setText(PhraseHelper.getPhrase("ActionPrevious", "Prev"));
		nextButton.setText(PhraseHelper.getPhrase("ActionNext", "Next"));
		forwardButton.setText(PhraseHelper.getPhrase("ActionForward", "Forward"));
		replyButton.setText(PhraseHelper.getPhrase("ActionReply", "Reply"));
		resendButton.setText(PhraseHelper.getPhrase("ActionResend", "Resend"));

		// Only used below, to make the parent screen's menu current while the refresh runs.
		parentScreenId = getIntent().getStringExtra("ParentScreenId");

		// Reply/forward only for received messages, resend only for sent messages
		if (!screenName.equals("ScreenViewMessage")) {
			replyButton.setVisibility(View.GONE);
			forwardButton.setVisibility(View.GONE);
		}
		// Resend stays visible only on ScreenViewSentMessage.
		if (!screenName.equals("ScreenViewSentMessage"))
			resendButton.setVisibility(View.GONE);

        adapter.addRowRenderer(resultListener);

		// The parent menu is made current just for the refresh. Afterwards this screen's own menu
		// is restored, so the order of these three calls matters.
		if(screenName !=null && (screenName.equals("ScreenViewMessage") || screenName.equals("ScreenViewNotification")))
		{
			MenuManager.getInstance().setCurrentMenu(parentScreenId);
			navigationView.refresh();
			MenuManager.getInstance().setCurrentMenu(screenName);
		}
    }

	/**
	 * Refreshes the prev/next/forward/reply/resend button texts
	 */
	private void updateSaveVisibility() {
		prevButton.setText(PhraseHelper.getPhrase("ActionPrevious", "Prev"));
		nextButton.setText(PhraseHelper.getPhrase("ActionNext", "Next"));
		forwardButton.setText(PhraseHelper.getPhrase("ActionForward", "Forward"));
		replyButton.setText(PhraseHelper.getPhrase("ActionReply", "Reply"));
		resendButton.setText(PhraseHelper.getPhrase("ActionResend", "Resend"));
	}

	/**
	 * Loads the message screen and its records, then selects the
	 * record given by the "UID" extra
	 */
	@Override
    protected final void loadData() {
		// If data source is missing, there is nothing to do
		if (dataSource == null) return;

		// Load the screen
		if (screenName != null)
			screenDefinition = dataSource.loadRecord(screenName);

		if (screenDefinition != null) {
			// findIndexByUid and selectIndex read the records from this result.
			queryResult = dataSource.loadJob(new RequestInfo(screenDefinition.getDataSourceId()));

			// Get the lookup record to display, by searching list of records
			String key = getIntent().getStringExtra("UID");
			// The index is -1 only when the query failed or returned no records. An unknown or
			// missing UID still gives 0, so the first message is shown.
			int idx = findIndexByUid(key);
			if (idx != -1)
				selectIndex(idx);
		}
	}

	/*
	 * Search for the message record to display
	 */
	private void selectByUid(String uid) {
		// Get the lookup record to display, by searching list of records
		int idx = -1;
		if (queryResult != null && queryResult.getStatus() == ResultState.Successful) {
			List<Lookup> records = queryResult.getResults();
			if (records != null && records.size() > 0) {
				// Starting at 0 means a UID that matches nothing still selects the first record.
				idx = 0;
				for (int i = 0; i < records.size(); i++) {
					if (records.get(i).getKey().equals(uid)) {
						idx = i;
						break;
					}
				}
			}
		}
		
		if (idx != -1)
			selectIndex(idx);
	}
	
	/**
	 * Requires a successful queryResult and an index within its records. Each call also submits an
	 * ActionRead request for the record, except on the sent and announcement screens.
	 */
	void selectIndex(int idx) {
		// Load the record
		record = (Lookup) queryResult.getResults().get(idx);
		adapter.populate(record, screenDefinition);
		selectedIndex = idx;

		// Mark the message as read, except for Sent and Announcement messages
		if (!screenName.equals("ScreenViewSentMessage") && (!screenName.equals("ScreenViewAnnouncement"))) {
			RequestInfo markMessageReadRequest = new RequestInfo(screenDefinition.getDataSourceId());
			markMessageReadRequest.setOriginalData(record);
			markMessageReadRequest.setAction("ActionRead");
			dataSource.loadJobSummary(markMessageReadRequest);
		}
	}
	
	/**
	 * Returns -1 when the query did not succeed or returned no records. Otherwise it returns the
	 * first record whose key equals uid, or 0 if none does. For example, with keys [a, b, c], uid
	 * "b" gives 1 and uid "x" gives 0.
	 */
	private int findIndexByUid(String uid) {
		int idx = -1;
		if (queryResult != null && queryResult.getStatus() == ResultState.Successful) {
			List<Lookup> records = queryResult.getResults();
			if (records != null && records.size() > 0) {
				idx = 0;
				for (int i = 0; i < records.size(); i++) {
					if (records.get(i).getKey().equals(uid)) {
						idx = i;
						break;
					}
				}
			}
		}
		return idx;
	}

	/**
	 * Handles the Forward, Reply, Send, Compose and Delete actions. Otherwise,
	 * passes the action to the parent class for handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean actionHandled = false;
		List<ActionDefinition> actions = screenDefinition.getApplicationActions();
		if (actions == null)
			return super.onOptionsItemSelected(item);

		// The menu item id is used as a position in the screen's action list, so ids must match
		// those positions.
		ActionDefinition action = actions.get(item.getItemId());

		// Determine the action type, or navigate to a screen
		if (action.getKey().equals("ActionForward")) {
			// The header listeners are invoked with a null view, so they must not depend on the
			// view argument.
			forwardClickListener.onClick(null);
			actionHandled = true;
		}
		else if (action.getKey().equals("ActionReply")) {
			replyClickListener.onClick(null);
			actionHandled = true;
		}
		else if (action.getKey().equals("ActionSend")) {
			// ActionSend is handled by the resend listener.
			resendClickListener.onClick(null);
			actionHandled = true;
		}
		else if (action.getKey().equals("ActionCompose")) {
			Intent intent = new Intent(this, MessageComposeActivity.class);
			intent.putExtra("ScreenId", "ScreenComposeMessage");
			startActivity(intent);
			actionHandled = true;
		}
		else if (action.getKey().equals("ActionDelete")) {
			RequestInfo deleteRequest = new RequestInfo(screenDefinition.getDataSourceId());
			deleteRequest.setOriginalData(record);
			deleteRequest.setAction("ActionDelete");
			// The activity finishes right after submitting the delete, rather than moving to
			// another message.
			dataSource.loadJobSummary(deleteRequest);

			PhraseHelper.showActionMessage(this, action.getKey());
			finish();
			actionHandled = true;
		}


		// Otherwise, fall back to the base class implementation
		else actionHandled = super.onOptionsItemSelected(item);

		return actionHandled;
	}
}
