package com.calbevel.workassure.ir.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.ui.views.BusinessRulesDialog;

/**
 * Submits the request again with Override set to "1", unless the dialog's selected index is
 * RESULT_NO or RESULT_OK.
 */
final class OverrideDismissListener implements DialogInterface.OnDismissListener {
	final BusinessRulesDialog dialog;
	final RequestInfo request;
	final DataSource apiContext;
	final Context context;
	OverrideDismissListener(BusinessRulesDialog dlg, RequestInfo req, DataSource ctx, Context c) {
		this.dialog = dlg;
		this.request = req;
		this.apiContext = ctx;
		this.context = c;
	}
	/**
	 * Responds to the dismissal of the business rules dialog.
	 * 
	 * @param itf The dialog that was dismissed.
	 */
	@Override
	public final void onDismiss(DialogInterface itf) {
		int pos = dialog.getSelectedIndex();
		// Any other index, including a negative one, counts as an override.
		if ((pos != BusinessRulesDialog.RESULT_NO) && (pos != BusinessRulesDialog.RESULT_OK)) {
			request.getInputs().put("Override", new DataValue2("1"));
			PhraseHelper.submitRequest(apiContext, request, context);
		}
	}
}
