package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.SortedRowListAdapter;

/**
 * Pending jobs list, sorted around the session's current work order. Refreshes are throttled to
 * one per 1.5 seconds.
 */
public class PendingJobsActivity extends BaseListActivity {
    
    /** Log tag */
    protected static final String TAG2 = PendingJobsActivity.class.getSimpleName();
        
    /** Time of the last refresh, used to throttle refreshes. */
    long lastRefreshTime;
    
    /** The adapter that displays all job rows.  Allows it to reflect sort order. */
    private SortedRowListAdapter adapter;

    /** Handler for delayed refreshes. */
    private Handler refreshHandler = new Handler();
    
    /** Is a delayed refresh pending? */
    boolean refreshPending = false;
    
    /** Sort this list on WorkOrderUID of current job. */
    private String workOrderUid = "";

    /**
     * Once on UI thread, refresh data.
     */
    private Runnable refreshRunnable = new PendingJobsRefreshRunnable(this);
    
    /**
     * Receives work order message broadcasts.
     */
    private BroadcastReceiver workOrderReceiver = new PendingJobsReceiver(this);
    
    /**
     * Called when the activity is first created. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        listAdapter.setValueKey("ScheduleDate");
    }
    
    @Override
    protected void onResume() {
        // Registering in onResume and unregistering in onPause keeps the pair balanced.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(workOrderReceiver, new IntentFilter("com.calbevel.workassure.ir.WorkOrderMessage"));
        // This is set before super.onResume(), since loadData returns early while dataSource is
        // null.
        dataSource = BusinessLogic.getInstance();
        Lookup sessionInfo = PhraseHelper.queryFirstRecord(dataSource, "SessionInfo");
        if (sessionInfo != null) {
        String wouid = sessionInfo.getValue("WorkOrderUID");
        if (!StringUtils.isEmpty(wouid)) {
            workOrderUid = wouid;
            // On the first resume the adapter may not exist yet; createAdapter applies
            // workOrderUid when it builds one.
            if (adapter != null) {
                adapter.setCurrentWorkOrderUid(workOrderUid);
            }
        }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(workOrderReceiver);
        super.onPause();
    }
    
    /**
     * Handle the add (Start) button of each row: passes the row's work order
     * to the data source and navigates to the current job menu.
     */
    @Override
    public final void onAdd(FieldModel fieldModel) {
        InRService.getDataSource().setCurrentWorkOrder(fieldModel.getValue("WorkOrderUID"));    

        MenuManager manager = MenuManager.getInstance();
        manager.navigate(this, manager.getMenu("MenuCurrentJob"), false);

    }
    
    /**
     * Override so we can construct the simpler Adapter for Jobs.
     */
    @Override
    protected final BaseAdapter createAdapter() {
        adapter = new SortedRowListAdapter();
        adapter.setCurrentWorkOrderUid(workOrderUid);
        return adapter;
    }

    @Override
    protected final boolean shouldReload(boolean myCheck) {
        // Auto refresh is always on, whatever the argument.
        return true;
    }

    /**
     * Refreshes at most once every 1.5 seconds; a refresh that comes sooner
     * is postponed, keeping only a single refresh pending.
     */
    @Override
    protected final void loadData() {
        // While a delayed refresh is pending, further calls are dropped. cancelPendingRefresh clears the
        // flag.
        if (refreshPending || this.dataSource == null) {
            return;
        }
        if (this.screenName != null) {
            this.screenDefinition = this.dataSource.loadRecord(this.screenName);    
        }
        if (this.screenDefinition != null) {
            // Check the time and schedule a refresh as appropriate.
            long timeElapsed = System.currentTimeMillis() - lastRefreshTime;
            // Without the absolute value, a clock moved backwards would make every elapsed time
            // negative, and so below 1500, until the clock passed lastRefreshTime again.
            timeElapsed = (timeElapsed < 0) ? (-1 * timeElapsed) : timeElapsed;
            if (timeElapsed < 1500) {
                // This refresh came very close to previous refresh, so hold off.
                refreshHandler.removeCallbacks(refreshRunnable);
                refreshHandler.postDelayed(refreshRunnable, 1500);
                refreshPending = true;
            } else {
                // This case is the real refresh, nothing pending.
                super.loadData();
                // The timestamp is taken after the load, so the 1.5 second window starts when
                // loading ends.
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Schedules a delayed refresh.
     */
    private void scheduleDelayedRefresh() {
        // This is the same single-pending delayed refresh that loadData schedules when calls come
        // too close together.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, 1500);
        refreshPending = true;        
    }
    
    public final void cancelPendingRefresh() {
        // Cancel any pending delayed refresh.
        refreshPending = false;
        refreshHandler.removeCallbacks(refreshRunnable);    
    }
}
