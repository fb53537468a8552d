/*
 * Sets each survey row's enabled state every time the row is fetched, so the lock follows the
 * row's current OriginalSurvey value and the activity's surveyReadOnly flag.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.ui.SurveyListAdapter;

final class SurveyActivityListAdapter extends SurveyListAdapter {
    final SurveyActivity activity;

    SurveyActivityListAdapter(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object getItem(int position) {
        // Because the state is recomputed on each getItem, a later change to surveyReadOnly takes
        // effect on the next fetch.
        Object item = this.rows.get(position);
        // Null items and items that are not FieldModel are returned unchanged.
        if ((item != null) && ((item instanceof FieldModel))) {
            FieldModel row = (FieldModel) item;
            // Rows from the original survey are locked. All rows are locked while surveyReadOnly is
            // true.
            if (row.getValue("OriginalSurvey").equals("1") || this.activity.surveyReadOnly) {
                row.setEnabled(false);
            } else {
                row.setEnabled(true);
            }
        }

        return item;
    }
}
