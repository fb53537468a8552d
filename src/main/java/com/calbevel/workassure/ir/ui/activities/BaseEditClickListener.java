/*
 * Saves every row of the edit screen through saveAll when the view is clicked; the save result is
 * ignored.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class BaseEditClickListener implements View.OnClickListener {
    final BaseEditActivity activity;

    BaseEditClickListener(BaseEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.saveAll();
    }
}
