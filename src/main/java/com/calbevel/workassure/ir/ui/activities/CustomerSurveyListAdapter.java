package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.ui.SurveyListAdapter;

final class CustomerSurveyListAdapter extends SurveyListAdapter {
    final CustomerSurveyActivity activity;

    CustomerSurveyListAdapter(CustomerSurveyActivity activity) {
        this.activity = activity;
    }

    /**
     * Recomputes the enabled state on every fetch. Null or non-FieldModel rows are returned
     * unchanged.
     */
    @Override
    public final Object getItem(int i) {
        Object localObject = this.rows.get(i);
        if ((localObject != null) && ((localObject instanceof FieldModel))) {
            localObject = (FieldModel) localObject;
            // Rows from the original survey are locked. Every row is locked while readOnly is
            // true (read-only survey).
            if (((FieldModel) localObject).getValue("OriginalSurvey").equals("1") || this.activity.readOnly) {
                ((FieldModel) localObject).setEnabled(false);
            } else {
                ((FieldModel) localObject).setEnabled(true);
            }
        }

        return localObject;
    }
}
