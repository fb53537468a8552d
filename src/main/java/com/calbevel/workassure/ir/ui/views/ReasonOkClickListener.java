/*
 * Handles OK in the return reason dialog by reading its package-private fields directly. It checks
 * the comment rule, writes the reason and comment inputs into the dialog's shared request, and
 * submits it. A failed or null summary hands the request to PhraseHelper.submitRequest without
 * closing the dialog here. Any other status sets RESULT_OK, closes the dialog, shows the action
 * message and refreshes an EquipmentActivity host.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;
import android.widget.Toast;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.activities.EquipmentActivity;

final class ReasonOkClickListener implements android.view.View.OnClickListener {

	ReasonOkClickListener(ReturnReasonDialog owner1) {
		owner = owner1;
	}

	public final void onClick(View v) {
		Lookup lookup;
		lookup = (Lookup) owner.reasonSpinner.getSelectedItem();
		String reasonCode = lookup.getValue("Reason");
		String comment = lookup.getValue("CommentRequired");
		// Example: with the comment enabled, a reason whose CommentRequired is "1", and a field of
		// three spaces, the trimmed length is 0, so only a toast shows and nothing is sent.
		// commentField is read only after commentEnabled is true, because it exists only then.
		if(Boolean.valueOf(owner.commentEnabled && comment.equals("1")) && owner.commentField.getText().toString().trim().length() <= 0){
			Toast toast = Toast.makeText(ProtocolRegistry.getInstance().getStatusTracker().getContext(),
					PhraseHelper.getPhrase("EquipReturnCommentRequired", "Comment Is Required"), Toast.LENGTH_SHORT);
			toast.show();	
		} else {
			String labelName = "";
			if (owner.reasonList != null) {
				labelName = owner.reasonList.getDataSrcLookupColumns();
			}
			owner.request.getInputs().put("EquipReturnReason", new DataValue2(reasonCode, lookup, labelName));
			if (owner.commentEnabled){
				owner.request.getInputs().put("EquipReturnComment", new DataValue2(owner.commentField.getText().toString()));
			}else{
				// When the comment field is off, an empty comment is still sent, so the
				// EquipReturnComment input is present on every submit.
				owner.request.getInputs().put("EquipReturnComment", new DataValue2(""));
			}
			// The same request object is reused on every OK press, so its status is reset before
			// each summary load.
			owner.request.getStatus().reset();
			OperationResult jobSummary = owner.service.loadJobSummary(owner.request);
			if (jobSummary == null || jobSummary.getStatus() == ResultState.Fail) {
				PhraseHelper.submitRequest(owner.service, owner.request, owner.getContext());
			} else {
				owner.resultCode = android.app.Activity.RESULT_OK;
				owner.dismiss();
				PhraseHelper.showActionMessage(owner.context, owner.request.getAction());
				if (owner.context instanceof EquipmentActivity) {
					((EquipmentActivity) owner.context).refresh();
				}
			}
		}
	}

	final ReturnReasonDialog owner;
}
