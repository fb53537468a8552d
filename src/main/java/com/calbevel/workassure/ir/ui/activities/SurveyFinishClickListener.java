/*
 * Saves the survey and then disables the save button, whatever saveAll returns.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class SurveyFinishClickListener implements View.OnClickListener {
    final SurveyActivity activity;

    SurveyFinishClickListener(SurveyActivity surveyActivity) {
        this.activity = surveyActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.saveAll();
        this.activity.saveButton.setEnabled(false);
    }
}
