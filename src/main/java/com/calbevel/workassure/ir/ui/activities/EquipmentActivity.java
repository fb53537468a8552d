package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;

import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.views.BoxHitDialog;

/**
 * Equipment of the current job (ScreenEquipment, source "Equipment") and the equipment transfer
 * list (ScreenEquipmentTransfer, source "EquipmentTransfer"). Adding and editing open the
 * equipment editor; a box hit is confirmed in BoxHitDialog. Other actions go to the base list.
 */
public class EquipmentActivity extends BaseListActivity {

	@Override
	public final void onAdd(FieldModel field) {
		// A row tap opens the editor for the row's visible ActionEdit, if any.
		ActionDefinition action = findEditAction(field.getSource());
		if (action != null) {
			Intent intent = new Intent(this, EquipmentEditActivity.class);
			intent.putExtra("ScreenId", action.getScreenName());
			intent.putExtra("Action", action.getKey());
			intent.putExtra("UID", field.getKey());
			startActivity(intent);
		}
	}

	@Override
	protected final void handleScreenAction(ActionDefinition action, Lookup record) {
		if ("ActionAdd".equals(action.getKey()) || "ActionEdit".equals(action.getKey())) {
			// ScreenEquipmentAdd or ScreenEquipmentEdit; the UID goes along only with a record.
			Intent intent = new Intent(this, EquipmentEditActivity.class);
			intent.putExtra("ScreenId", action.getScreenName());
			intent.putExtra("Action", action.getKey());
			if (record != null) {
				intent.putExtra("UID", record.getKey());
			}
			startActivity(intent);
		} else {
			super.handleScreenAction(action, record);
		}
	}

	/**
	 * ActionBoxHit is a business action: it is asked in BoxHitDialog, which sends it, instead of
	 * being sent at once by the base class.
	 */
	@Override
	protected final void handleBusinessLogicAction(ActionDefinition action, Lookup record) {
		if ("ActionBoxHit".equals(action.getKey())) {
			// The action's extra holds the confirmation text when the hit must be confirmed. The
			// list is reloaded whenever the dialog closes.
			BoxHitDialog dialog = new BoxHitDialog(this);
			dialog.loadHitTypes(record);
			dialog.setConfirmation(action.getExtra());
			dialog.setOnDismissListener(new EquipmentDismissListener(this));
			dialog.show();
		} else {
			super.handleBusinessLogicAction(action, record);
		}
	}

	/**
	 * Reloads the list, for example after a return reason was sent.
	 */
	public final void refresh() {
		loadData();
	}

}
