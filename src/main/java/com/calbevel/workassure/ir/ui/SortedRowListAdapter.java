/*
 * Extends RowListAdapter to sort work items with JobSortComparator, which wraps a ColumnComparator
 * on the chosen sort field, and to create WorkOrderRowView rows bound back to this adapter.
 */
package com.calbevel.workassure.ir.ui;

import android.content.Context;

import com.calbevel.workassure.ir.framework.comparison.ColumnComparator;
import com.calbevel.workassure.ir.ui.views.ListRowView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortedRowListAdapter extends RowListAdapter
{
    String currentWorkOrderUid = "";
    Comparator sortComparator;

    public SortedRowListAdapter()
    {
        sortComparator = new ScheduleDateComparator(this);
    }

    /**
     * Only stores the work order UID; it does not rebind.
     */
    public final void setCurrentWorkOrderUid(String currentWorkOrderUid)
    {
        this.currentWorkOrderUid = currentWorkOrderUid;
    }

    @Override
    protected final void sortRows(List items)
    {
        // With no sort field, the bound items keep their given order.
        if (this.sortField != null)
        {
            // The column comparison is always ascending here, whatever sortAscending holds.
            Comparator comparator = new ColumnComparator(this.sortField, true);
            Collections.sort(items, new JobSortComparator(this, comparator));
        }
    }

    @Override
    public final ListRowView createRowView(Context parent)
    {
        return new WorkOrderRowView(this, parent);
    }
}
