/*
 * Handles OK in the multi-select popup by joining the foreign-key value of each selected lookup
 * with commas. It stores the joined text as the row's value, tells the change listener, redraws
 * the list and closes the popup.
 */
package com.calbevel.workassure.ir.ui;

import android.view.View;

import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.Iterator;

final class PopupOkListener implements View.OnClickListener {
	final SurveyItemAdapter adapter;
	final FieldViewModel row;
	PopupOkListener(SurveyItemAdapter adapter, FieldViewModel model) {
		this.adapter = adapter;
		this.row = model;
	}
    @Override
    public final void onClick(View view) {
        StringBuilder newValue = new StringBuilder("");
        String foreignKey = row.getField().getForeignKey();
        Iterator iter = adapter.popupAdapter.getSelectedItems().iterator();
        while (iter.hasNext()) {
            Lookup option = (Lookup)iter.next();
            // A comma goes before every value except the first, so selections A and B give "A,B"
            // and no selection gives an empty value.
            if (newValue.length() > 0) {
                newValue.append(",");
            }
            newValue.append(option.getValue(foreignKey));
        }
        row.setValue(newValue.toString());
		if (adapter.selectionListener != null) {
		    adapter.selectionListener.onFieldChanged(row);
		}
        adapter.notifyDataSetInvalidated();
        adapter.popup.dismiss();
    }
}
