/*
 * Tells the adapter's popup helper that it was dismissed each time the multi-select popup window
 * closes.
 */
package com.calbevel.workassure.ir.ui;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
	final SurveyItemAdapter adapter;
	PopupDismissListener(SurveyItemAdapter adapter) {
		this.adapter = adapter;
	}
    @Override
    public final void onDismiss() {
        adapter.popup.markDismissed();
    }
}
