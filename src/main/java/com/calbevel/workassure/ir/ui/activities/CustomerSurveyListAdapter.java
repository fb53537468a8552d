/*
 * Sets each survey row's enabled state every time the row is fetched, so the lock follows the
 * row's current OriginalSurvey value and the activity's readOnly flag.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.ui.SurveyListAdapter;

final class CustomerSurveyListAdapter extends SurveyListAdapter {
    final CustomerSurveyActivity activity;

    CustomerSurveyListAdapter(CustomerSurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object getItem(int position) {
        // Because the state is recomputed on each getItem, a later change to readOnly takes effect
        // on the next fetch without rebuilding the rows.
        Object item = this.rows.get(position);
        // Null items and items that are not FieldModel are returned unchanged.
        if ((item != null) && ((item instanceof FieldModel))) {
            FieldModel row = (FieldModel) item;
            // Rows from the original survey are locked. Every row is locked while readOnly is
            // true (read-only survey).
            if (row.getValue("OriginalSurvey").equals("1") || this.activity.readOnly) {
                row.setEnabled(false);
            } else {
                row.setEnabled(true);
            }
        }

        return item;
    }
}
