/*
 * Builds the row for the "EquipTypeList" field on the equipment edit screen. It first makes sure
 * the option list holds an entry whose EquipType is empty, then reuses or creates an EditRowView
 * and binds the field to it.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;
import android.view.ViewGroup;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.MapRecord;
import com.calbevel.workassure.ir.ui.RowViewFactory;
import com.calbevel.workassure.ir.ui.views.EditRowView;
import com.calbevel.workassure.ir.field.FieldViewModel;

import java.util.List;

final class EquipTypeRowFactory implements RowViewFactory {
	final EquipmentEditActivity activity;

	EquipTypeRowFactory(EquipmentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean handlesRow(FieldViewModel field) {
		return field.getFieldName().equals("EquipTypeList");
	}

	@Override
	public final View createRowView(FieldViewModel field, View view, ViewGroup parent) {
		// Make sure the options contain an empty default entry
		List<Lookup> values = field.getOptions();
		// A null option list is skipped. Otherwise the empty entry is added only when no option
		// already has an empty EquipType, so repeat calls add no second one.
		if (values != null) {
			boolean defaultFound = false;
			for (Lookup value : values) {
				if (value.getValue("EquipType").equals("")) {
					defaultFound = true;
					break;
				}
			}

			if (!defaultFound) {
				MapRecord ls = new MapRecord();
				ls.putValue("EquipType", "");
				values.add(ls);
			}
		}

		EditRowView row = null;
		// Screen and API client are set only on a new row; a recycled EditRowView keeps the ones
		// it was given when created.
		if (view == null || !(view instanceof EditRowView)) {
			row = new EditRowView(parent.getContext());
			row.setScreen(activity.adapter);
			row.setApiClient(activity.dataSource);
		} else
			row = (EditRowView) view;

		row.bindRow(field);
		return row;
	}
}
