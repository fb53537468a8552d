/*
 * Lists job codes through JobCodeRowFactory and routes screen actions. The add action opens
 * JobCodeEditActivity directly, every other screen action is passed to BaseListActivity, and
 * actions of any other type are dropped without effect.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.ActionType;
import com.calbevel.workassure.ir.framework.model.Lookup;

public class JobCodeActivity extends BaseListActivity {

	/* (non-Javadoc)
	 * @see com.calbevel.workassure.ir.ui.activities.BaseListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/* (non-Javadoc)
	 * @see com.calbevel.workassure.ir.ui.activities.BaseListActivity#handleScreenAction(com.calbevel.workassure.ir.businesslogic.api.ActionDefinition, com.calbevel.workassure.ir.framework.model.Lookup)
	 */
	@Override
	protected final void handleScreenAction(ActionDefinition actionDefinition, Lookup info) {
        // Actions whose type is not ScreenAction reach neither branch, so this override does
        // nothing for them.
        if (actionDefinition.getActionType() == ActionType.ScreenAction) {
            // Only the "ActionAdd" key gets the custom edit screen. The extras tell it which
            // screen definition and action to use.
            if ("ActionAdd".equals(actionDefinition.getKey())) {
                // Custom edit activity
                Intent i = new Intent(this, JobCodeEditActivity.class);
                i.putExtra("ScreenId", actionDefinition.getScreenName());
                i.putExtra("Action", actionDefinition.getKey());
                // UID is added only when a row was given. A null info starts the edit screen with
                // no record key.
                if (info != null) {
                    i.putExtra("UID", info.getKey());
                }
                startActivity(i);
            } else {
            	super.handleScreenAction(actionDefinition, info);
            }
        }
	}	
	

	/* (non-Javadoc)
	 * @see com.calbevel.workassure.ir.ui.activities.BaseListActivity#createAdapter()
	 */
	@Override
	protected final BaseAdapter createAdapter() {
		return new JobCodeRowFactory(this);
	}


}
