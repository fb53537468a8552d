/*
 * Handles the decline button. With the decline box checked, it asks for confirmation through
 * showSurveyDialog. Unchecked, it sends the decline request at once and disables save.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class CustomerSurveyDeclineClickListener implements View.OnClickListener {
    final CustomerSurveyActivity activity;

    CustomerSurveyDeclineClickListener(CustomerSurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.declineCheckBox.isChecked()) {
            this.activity.showSurveyDialog("MsgConfirmEmailDecline", "Confirm Decline!", "");
        } else {
            this.activity.sendDeclineRequest();
            this.activity.saveButton.setEnabled(false);
        }
    }
}
