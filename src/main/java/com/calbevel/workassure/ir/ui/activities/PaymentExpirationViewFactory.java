/*
 * Supplies the expiration picker for rows whose field name is "PaymentCardExpiration". It reuses a
 * recycled view when that view already is a picker and creates a new picker otherwise; either way
 * the row is bound before the view is returned.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;
import android.view.ViewGroup;

import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.ui.RowViewFactory;

final class PaymentExpirationViewFactory implements RowViewFactory {
	final PaymentEditActivity activity;
	PaymentExpirationViewFactory(PaymentEditActivity activity){
        this.activity = activity;
    }

	@Override
	public final boolean handlesRow(FieldViewModel row) {
		boolean puid = row.getFieldName().equals("PaymentCardExpiration");
        return puid;
	}

	@Override
	public final View createRowView(FieldViewModel row, View rowView, ViewGroup rootView) {
		ExpirationPickerView expirationPickerView = null;
        // A recycled row of any other view type cannot be reused here, so it is replaced by a new
        // picker.
        if(rowView == null || !(rowView instanceof ExpirationPickerView)) {
			expirationPickerView = new ExpirationPickerView(this.activity, rootView.getContext());	
		} else {
			expirationPickerView = (ExpirationPickerView)rowView;
		}
		expirationPickerView.bind(row);
		return expirationPickerView;
	}
}
