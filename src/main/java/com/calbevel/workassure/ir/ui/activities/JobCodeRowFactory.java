/*
 * Row adapter for the job code list that supplies JobCodeRowView rows in place of the default row
 * view.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;

import com.calbevel.workassure.ir.ui.RowListAdapter;
import com.calbevel.workassure.ir.ui.views.ListRowView;

final class JobCodeRowFactory extends RowListAdapter {
    final JobCodeActivity activity;

    JobCodeRowFactory(JobCodeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final ListRowView createRowView(Context activity) {
        return new JobCodeRowView(this, activity);
    }
}
