package com.calbevel.workassure.ir.ui.activities;

import android.view.View;
import android.view.ViewGroup;

import com.calbevel.workassure.ir.ui.RowViewFactory;
import com.calbevel.workassure.ir.field.FieldViewModel;

final class EquipIdRowFactory implements RowViewFactory {
	final EquipmentEditActivity activity;

	EquipIdRowFactory(EquipmentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean handlesRow(FieldViewModel field) {
		return field.getFieldName().equals("EquipIDList");
	}

	@Override
	public final View createRowView(FieldViewModel field, View view, ViewGroup parent) {
		AutoCompleteRow row = null;

		// Only an AutoCompleteRow is reused; any other recycled view is ignored.
		if (view != null && view instanceof AutoCompleteRow) {
			row = (AutoCompleteRow) view;
		} else {
			row = new AutoCompleteRow(activity, parent.getContext());
		}

		row.bind(field);
		// Runs after bind, so after a type change the cleared text replaces the bound value.
		refreshRow(row);

		return row;
	}

	/**
	 * Clears the row's text when the equipment type has changed.
	 * 
	 * @param row The AutoCompleteRow to refresh
	 */
	private void refreshRow(AutoCompleteRow row) {
		// Refresh the auto complete text field, if needed
		if (activity.typeChanged)
			row.clearText();
	}
}
