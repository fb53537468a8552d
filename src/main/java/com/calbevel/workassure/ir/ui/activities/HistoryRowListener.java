/*
 * Row actions for the visit history list. onAdd loads the chosen earlier work order into the
 * session and opens the previous-visit-code screen. onRemove does nothing, and onRefresh reloads
 * the history.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.field.TreeNode;
import com.calbevel.workassure.ir.ui.ItemActionListener;

final class HistoryRowListener implements ItemActionListener {
    final HistoryActivity activity;

    HistoryRowListener(HistoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onAdd(FieldModel item)
    {
        RequestInfo request = new RequestInfo("SessionInfo");
        request.setAction("ActionEdit");
        // The row key identifies the earlier work order, and the screen's data source id tells the
        // request where that order came from.
        request.getInputs().put("PreviousWorkorderUID", new DataValue2(item.getKey()));
        String dataSourceId = activity.screenDefinition.getDataSourceId();
        request.getInputs().put("PreviousWorkorderDataSource", new DataValue2(dataSourceId));
        // The request's result is not checked, so navigation below happens whatever it returns.
        activity.dataSource.loadJobSummary(request);

        MenuManager manager = MenuManager.getInstance();
        TreeNode menuNode = manager.getMenuByScreenId("ScreenPreviousVisitCode");
        manager.navigate(activity, menuNode, false);
    }

    @Override
    public final void onRemove(FieldModel item)
    {
    }

    @Override
    public final void onRefresh()
    {
        activity.loadData();
    }
}
