package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.views.DateRangeDialog;

import java.util.List;
import java.util.Map;

/**
 * Loading screen that advances from STATE_INITIAL to STATE_WAIT_MASTER_DATA to STATE_DONE, then
 * opens messages or pending jobs. The state only moves forward and is driven by routeToNextScreen.
 */
public class MasterDataTransferActivity extends BaseActivity {
    private static final int STATE_INITIAL = 0;
    private static final int STATE_WAIT_MASTER_DATA = 10;
    private static final int STATE_DONE = 20;

    private TextView titleLabel, loadingLabel, subtitleLabel;
    private Button cancelButton;
    DateRangeDialog loadingDialog;
    int state = STATE_INITIAL;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.master_data);

        titleLabel = (TextView) findViewById(R.id.lbl_title);
        loadingLabel = (TextView) findViewById(R.id.lbl_loading);
        subtitleLabel = (TextView) findViewById(R.id.lbl_subtitle);
        // Dismissing the date range dialog is what continues the flow, so the listener is attached
        // before the dialog can ever be shown.
        loadingDialog = new DateRangeDialog(this);
        loadingDialog.setOnDismissListener(dismissListener);

        // events
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        titleLabel.setText(PhraseHelper.getPhrase("AppTitle", "WorkAssure I&R"));
        loadingLabel.setText(PhraseHelper.getPhrase("Loading", "Loading..."));
        subtitleLabel.setText(PhraseHelper.getPhrase("MasterdataTitle", "Masterdata..."));
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
        // Registered here and unregistered in onDestroy.
        registerReceiver(masterDataReceiver, new IntentFilter("com.calbevel.workassure.ir.MasterData"));
    }

    private void startListeningForMasterData()
    {
        // start listening for broadcasts again
        registerReceiver(masterDataReceiver, new IntentFilter("com.calbevel.workassure.ir.MasterData"));
    }

    private void stopListeningForMasterData()
    {
        unregisterReceiver(masterDataReceiver);
    }

    /**
     * Every completed request re-runs the routing from the current state.
     */
    @Override
    protected final void onRequestReady()
    {
        super.onRequestReady();

        // navigate next screen
        routeToNextScreen();
    }

    @Override
    protected void onDestroy()
    {
        // clean up from broadcast receiver
        unregisterReceiver(masterDataReceiver);

        super.onDestroy();
    }

    private void refreshLabels()
    {
        titleLabel.setText(PhraseHelper.getPhrase("AppTitle", "WorkAssure I&R"));
        loadingLabel.setText(PhraseHelper.getPhrase("Loading", "Loading..."));
        subtitleLabel.setText(PhraseHelper.getPhrase("MasterdataTitle", "Masterdata..."));
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
    }

    private void openPendingJobs()
    {
        Intent activity = new Intent(this, PendingJobsActivity.class);
        activity.putExtra("ScreenId", "ScreenActiveJob");
        startActivity(activity);
        finish();
    }

    /**
     * Opens the message list.
     */
    private void openMessages()
    {
        Intent alertScreen = new Intent(this, MessagesActivity.class);
        alertScreen.putExtra("ScreenId", "ScreenAnnouncement");
        alertScreen.putExtra("InterruptFiler", true);
        startActivity(alertScreen);
        finish();
    }

    /*****************************
     * Event listeners
     *****************************/

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // a canceled dialog does not subscribe
            if (loadingDialog.getResult() == DateRangeDialog.RESULT_CANCEL) {
                return;
            }

            // complete the request with a date filter
            subscribeWorkOrders();
            // Once this is set, later passes check IsMasterDataReceived instead of prompting. The
            // master data may be in already, its broadcast gone, so the routing runs again; a
            // broadcast that has moved the screen on already has left STATE_INITIAL.
            if (state == STATE_INITIAL) {
                state = STATE_WAIT_MASTER_DATA;
                routeToNextScreen();
            }
        }
    };

    View.OnClickListener cancelClickListener = new LogoffClickListener(this);

    private BroadcastReceiver masterDataReceiver = new MasterDataReceiver(this);

    /**
     * Advances through the master data states and opens the next screen once the master
     * data has been received.
     */
    final void routeToNextScreen()
    {
        // Each pass either continues with a new state, so one call can run INITIAL to WAIT to
        // DONE, or leaves the method. The break below exits the loop, and a break out of the
        // switch reaches the return at the end.
        while (true) {
            DataSource ds = InRService.getDataSource();

            // Both records are queried again on every pass, so values imported meanwhile are seen.
            Lookup record = PhraseHelper.queryFirstRecord(ds, "SessionInfo");
            Lookup persist = PhraseHelper.queryFirstRecord(ds, "PersistentSessionInfo");

            // Without session info nothing is decided yet. The state is kept for a later call.
            if (record == null) {
                break;
            }

            switch (state) {
                case STATE_INITIAL: {
                    // first, determine whether we should subscribe to workorders, and whether
                    // the date range data entry screen should be displayed.
                    boolean allowDateRange = record.getValue("AllowDateRange").equals("1");
                    boolean prompt = !record.getValue("WorkOrderSubscription").equals("1");
                    boolean showDateRange = true;

                    // Without a persistent record the date range stays shown. Only the value "0"
                    // hides it.
                    if (persist != null) {
                        String showDate = persist.getValue("ShowDateRangeSelection");
                        if( showDate.equals("0")) {
                            showDateRange = false;
                        }
                    }

                    if (prompt) {
                        // check to see if we should prompt for a date range
                        if (allowDateRange && showDateRange) {
                            // Returning leaves the state at STATE_INITIAL. The dismiss listener
                            // subscribes and advances it.
                            loadingDialog.show();
                            return;
                        }

                        // subscribe and advance
                        subscribeWorkOrders();
                        state = STATE_WAIT_MASTER_DATA;
                        continue;
                    }

                    // Already subscribed, so go straight to waiting.
                    state = STATE_WAIT_MASTER_DATA;
                    continue;
                }

                // Until IsMasterDataReceived is "1", the switch is left and the method returns
                // with the state still waiting.
                case STATE_WAIT_MASTER_DATA: {
                    // if the master data has been received and imported, move on.
                    String masterDataReceived = record.getValue("IsMasterDataReceived");

                    if (masterDataReceived.equals("1")) {
                        state = STATE_DONE;
                        continue;
                    }

                    // still waiting on the broadcast receiver.
                    break;
                }

                case STATE_DONE: {
                    // decide where to go based on the messages available
                    List<Lookup> messages = PhraseHelper.queryRecords(ds, "AnnouncementInterruptTable");
                    // Any interrupting announcement takes priority over the job list.
                    if (messages.size() > 0) {
                        openMessages();
                    } else {
                        openPendingJobs();
                    }
                    return;
                }
            }
            return;
        }
    }

    /**
     * Requests the work order subscription, using the default day range from the persistent
     * session info.
     */
    final void subscribeWorkOrders()
    {
        DataSource ds = InRService.getDataSource();
        // A missing record or an empty value leaves a count at 0.
        int from = 0;
        int to   = 0;

        Lookup persistRecord = PhraseHelper.queryFirstRecord(ds, "PersistentSessionInfo");

        if (persistRecord != null) {
            String value = persistRecord.getValue("DefaultDaysBack");
            if (!"".equals(value)) {
                // A non-empty value must be a plain integer; Integer.parseInt throws
                // NumberFormatException otherwise.
                from = Integer.parseInt(value);
            }
            value = persistRecord.getValue("DefaultDaysForward");
            if (!"".equals(value)) {
                to = Integer.parseInt(value);
            }
        }

        RequestInfo request = new RequestInfo("SubscribeWorkOrder");
        Map<String, DataValue2> inputs = request.getInputs();
        // Counts are sent as decimal strings, for example DefaultDaysBack "7" and
        // DefaultDaysForward "3" give FromCount "7" and ToCount "3".
        inputs.put("FromCount", new DataValue2("" + from));
        inputs.put("ToCount", new DataValue2("" + to));

        InRService.getDataSource().loadJobSummary(request);
    }
}
