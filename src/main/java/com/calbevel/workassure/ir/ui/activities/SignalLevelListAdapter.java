/*
 * Sets each signal-level row's enabled state on every fetch: a row is locked when OriginalMeasure
 * or NoManualEntry is 1, or when the activity's measuredFlag is set.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.ui.RowListAdapter;

final class SignalLevelListAdapter extends RowListAdapter {
    final SignalLevelActivity activity;

    SignalLevelListAdapter(SignalLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object getItem(int position) {
        Object item = this.rows.get(position);
        if ((item != null) && ((item instanceof FieldModel))) {
            FieldModel row = (FieldModel) item;
            // Example: OriginalMeasure 0 and NoManualEntry 1 gives locked; both 0 with
            // measuredFlag false gives enabled.
            if (row.getValue("OriginalMeasure").equals("1")
                    || row.getValue("NoManualEntry").equals("1")
                    || this.activity.measuredFlag) {
                row.setEnabled(false);
            } else {
                row.setEnabled(true);
            }
        }

        return item;
    }
}
