/*
 * Keeps the survey's save button in step with the decline box.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.widget.CompoundButton;

final class CustomerSurveyCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CustomerSurveyActivity activity;

    CustomerSurveyCheckedListener(CustomerSurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Example: no rows and decline checked gives enabled; rows present gives enabled whatever
        // the box says.
        if ((!this.activity.hasRows()) && (!this.activity.declineCheckBox.isChecked())) {
            this.activity.saveButton.setEnabled(false);
        } else {
            this.activity.saveButton.setEnabled(true);
        }
    }
}
