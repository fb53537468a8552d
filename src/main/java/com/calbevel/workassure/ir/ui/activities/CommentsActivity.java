/*
 * Lists comments and opens CommentEditActivity both for an added field and for the ActionAdd
 * screen action, passing the screen id and the action key, plus a UID where one is known.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;

import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;

public class CommentsActivity extends BaseListActivity {

	@Override
	public final void onAdd(FieldModel field) {
		// Uses the edit action found for the field's source record; when findEditAction returns
		// null, nothing opens. The UID here is the field's own key.
		ActionDefinition action = findEditAction(field.getSource());
		if (action != null) {
			Intent intent = new Intent(this, CommentEditActivity.class);
			intent.putExtra("ScreenId", action.getScreenName());
			intent.putExtra("Action", action.getKey());
			intent.putExtra("UID", field.getKey());
			startActivity(intent);
		}
	}

	@Override
	protected final void handleScreenAction(ActionDefinition action, Lookup record) {
		// Any other screen action goes to the inherited handler.
		if ("ActionAdd".equals(action.getKey())) {
			Intent intent = new Intent(this, CommentEditActivity.class);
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

}
