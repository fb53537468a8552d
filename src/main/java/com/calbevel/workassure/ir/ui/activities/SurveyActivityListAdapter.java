package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.ui.SurveyListAdapter;

final class SurveyActivityListAdapter extends SurveyListAdapter {
    final SurveyActivity activity;

    SurveyActivityListAdapter(SurveyActivity activity) {
        this.activity = activity;
    }

    /**
     * Recomputes the enabled state on every fetch. Null or non-FieldModel rows pass through
     * unchanged.
     */
    @Override
    public final Object getItem(int i) {
        Object localObject = this.rows.get(i);
        if ((localObject != null) && ((localObject instanceof FieldModel))) {
            localObject = (FieldModel) localObject;
            // Rows from the original survey are locked. All rows are locked while surveyReadOnly is
            // true.
            if (((FieldModel) localObject).getValue("OriginalSurvey").equals("1") || this.activity.surveyReadOnly) {
                ((FieldModel) localObject).setEnabled(false);
            } else {
                ((FieldModel) localObject).setEnabled(true);
            }
        }

        return localObject;
    }
}
