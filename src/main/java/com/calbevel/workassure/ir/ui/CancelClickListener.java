package com.calbevel.workassure.ir.ui;

import android.content.DialogInterface;

/**
 * Cancel leaves the field untouched. The AlertDialog dismisses itself when the button is pressed.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	final SurveyItemAdapter adapter;
	CancelClickListener(SurveyItemAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * Responds to the click event from the dialog.
	 * 
	 * <param name="dialog">The dialog associated with this method.</param>
	 * <param name="which">Selected option.</param>
	 * 
	 * <returns>Nothing.</returns>
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Canceled.
	}
}
