/*
 * Closes the adapter's current multi-select popup when its Cancel button is clicked, and leaves
 * the field value unchanged.
 */
package com.calbevel.workassure.ir.ui;

import android.view.View;

final class PopupCancelListener implements View.OnClickListener {
	final SurveyItemAdapter adapter;
	PopupCancelListener(SurveyItemAdapter adapter) {
		this.adapter = adapter;
	}
    @Override
    public final void onClick(View view) {
    	adapter.popup.dismiss(); 
    }
}
