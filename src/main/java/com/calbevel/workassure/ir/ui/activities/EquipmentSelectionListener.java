/*
 * Reacts to field changes on the equipment edit screen by setting the activity's typeChanged flag.
 * When a new equipment ID is picked, it looks up that ID's EquipmentType among the options and
 * copies it into the "EquipTypeList" field. A set flag makes the list adapter redraw, which lets
 * the ID row clear its text.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.FieldChangeListener;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.field.FieldViewModel;

import java.util.List;

final class EquipmentSelectionListener implements FieldChangeListener {
	
	final EquipmentEditActivity activity;

	EquipmentSelectionListener(EquipmentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFieldChanged(FieldViewModel field) {
		// Reset on every call, so only the current change decides whether rows are redrawn.
		activity.typeChanged = false;

		if (field.getField().getItemId().equals("EquipTypeList")) {
			activity.typeChanged = true;
		}

		if (field.getField().getItemId().equals("EquipIDList")) {
			// Refresh the id autocomplete field when the currently selected
			// value changes

			String newValue = field.getValue();
			// Picking the same ID again returns early, with the flag already reset to false.
			if (newValue.equals(activity.lastEquipmentId))
				return;

			activity.lastEquipmentId = newValue;
			activity.saveButton.setEnabled(true);

			// Update the parent equipment type field when the id autocomplete
			// value changes to the new id
			String newType = "";
			Lookup selectedItem = null;
			// Options are matched on the column named by the field's label; no match leaves
			// newType empty.
			for (Lookup item : (List<Lookup>) field.getOptions())
				if (item.getValue(field.getFieldLabel()).equals(field.getValue()))
				{
					selectedItem = item;
					break;
				}

			if (selectedItem != null) {
				newType = selectedItem.getValue("EquipmentType");
			}

			final FieldViewModel typeField = PhraseHelper.findItemByName(
					activity.adapter.getRows(), "EquipTypeList");
			String currentType = typeField.getValue();

			// When the ID yields no type, or the type already shown, the method returns here, so
			// neither the redraw nor the final save check runs.
			if (!StringUtils.isEmpty(newType) && !currentType.equals(newType)) {
				activity.typeChanged = true;
				typeField.setValue(newType);

				Lookup typeSelected = null;
				for (Lookup new_name : (List<Lookup>) typeField.getOptions())
				if (new_name.getValue("EquipType").equals(newType))
				{
					typeSelected = new_name;
					break;
				}
				typeField.setModel(typeSelected);
			} else {
				return;
			}
		}

		if (activity.typeChanged) {
			activity.adapter.notifyDataSetChanged();
		}

		if (activity.hasRows()) {
			activity.saveButton.setEnabled(true);
		}
	}

	@Override
	public final void onCleared() {
	}
}
