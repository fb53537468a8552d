/*
 * Handles OK in the text-entry dialog that SurveyItemAdapter builds, and writes the typed text
 * back to the field row. Encrypted fields store the text encrypted with the account id and show a
 * masked form. Other fields store the value parsed from the user's culture format. The change
 * listener is then told and the list is redrawn.
 */
package com.calbevel.workassure.ir.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.util.ChecksumCipher;
import com.calbevel.workassure.ir.framework.util.DataFormatter;
import com.calbevel.workassure.ir.framework.util.StringUtils;

final class TextInputClickListener implements DialogInterface.OnClickListener {
	final SurveyItemAdapter adapter;
	final DataItem fieldDef;
	final EditText input;
	final FieldViewModel row;
	
	TextInputClickListener(SurveyItemAdapter adapter, DataItem field, EditText txt, FieldViewModel fieldView) {
		this.adapter = adapter;
		this.fieldDef = field;
		this.input = txt;
		this.row = fieldView;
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
		if (fieldDef.isEncrypted()) {
			String newPassword = input.getText().toString();
		    // Empty input on an encrypted field leaves the stored value as it was, because the
		    // dialog starts blank for such fields.
		    if (!StringUtils.isEmpty(newPassword)) {
		    	String newKey = newPassword;
		    	String cipherText = ChecksumCipher.encrypt(newKey, PhraseHelper.getAccountId());
		    	row.setValue(cipherText);
		    	// Only the item with id "PaymentIDNumber" passes true to the masking call.
		    	boolean isPaymentId = fieldDef.getItemId().equals("PaymentIDNumber");
		        String masked = ChecksumCipher.maskValue(cipherText, PhraseHelper.getAccountId(), Boolean.valueOf(isPaymentId));
		        row.setDisplayText(masked);
		    }
		}
		else {
			String newValue = DataFormatter.parseLocalizedValue(row.getField().getDataType(), row.getField().getDataFormat(), input.getText().toString().trim(), InRService.getUserCulture());
		 	row.setValue(newValue);
		 	// Display text comes from the stored value after parsing, so it shows the parsed
		 	// result, not the raw text that was typed.
		 	row.setDisplayText(row.getValue());
		}
		if (adapter.selectionListener != null) {
		    adapter.selectionListener.onFieldChanged(row);
		}
		adapter.notifyDataSetChanged();
	}
}
