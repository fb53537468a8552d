/*
 * Opens TaskEditActivity from the task list, either for an existing row through its edit action or
 * for the screen's "ActionAdd" action. It passes the screen name, action key and row key as the
 * "ScreenId", "Action" and "UID" extras.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;

import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.ActionType;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.field.FieldModel;

public class TaskActivity extends BaseListActivity {
	/**
	 * Opens a TaskEditActivity for the selected item
	 */
	@Override
	public final void onAdd(FieldModel context) {
		ActionDefinition action = findEditAction(context.getSource());

		// A row with no edit action opens nothing.
		if (action != null) {
			Intent intent = new Intent(this, TaskEditActivity.class);
			intent.putExtra("ScreenId", action.getScreenName());
			intent.putExtra("Action", action.getKey());
			intent.putExtra("UID", context.getKey());

			this.startActivity(intent);
		}
	}

	/**
	 * Handles the custom screen actions for the detail screen.
	 * 
	 * @param definition
	 *            definition of the action to execute.
	 */
	@Override
	protected final void handleScreenAction(ActionDefinition definition, Lookup item) {
		Intent intent;

		// Actions of any other type are ignored here and are not passed to the base class.
		if (definition.getActionType() == ActionType.ScreenAction) {
			if ("ActionAdd".equals(definition.getKey())) {
				intent = new Intent(this, TaskEditActivity.class);

				intent.putExtra("ScreenId", definition.getScreenName());
				intent.putExtra("Action", definition.getKey());
				// Without a selected item, the UID extra is left out.
				if (item != null) {
					intent.putExtra("UID", item.getKey());
				}

				this.startActivity(intent);
			} else {
				super.handleScreenAction(definition, item);
			}
		}
	}

}
