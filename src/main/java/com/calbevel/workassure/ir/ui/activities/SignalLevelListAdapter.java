package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.ui.RowListAdapter;

final class SignalLevelListAdapter extends RowListAdapter {
    final SignalLevelActivity activity;

    SignalLevelListAdapter(SignalLevelActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets each row's enabled state on every fetch, so the state is rebuilt on each redraw. Null
     * or non-FieldModel rows are returned unchanged.
     */
    @Override
    public final Object getItem(int i) {
        Object localObject = this.rows.get(i);
        if ((localObject != null) && ((localObject instanceof FieldModel))) {
            localObject = (FieldModel) localObject;
            // A row is locked when it was originally measured, when it is flagged no-manual-entry,
            // or when the activity's measuredFlag is set.
            if (((FieldModel) localObject).getValue("OriginalMeasure").equals("1")
                    || ((FieldModel) localObject).getValue("NoManualEntry").equals("1")
                    || this.activity.measuredFlag) {
                ((FieldModel) localObject).setEnabled(false);
            } else {
                ((FieldModel) localObject).setEnabled(true);
            }
        }

        return localObject;
    }
}
