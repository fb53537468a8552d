package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.view.MenuItem;

import java.util.List;

import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.ActionType;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;

/**
 * The mobile Payments screen.  
 *
 */
public class PaymentActivity extends BaseListActivity {

    /**
     * Allow creation new payment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add functionality that's specific to this screen before
        // calling the superclass method.
        List<ActionDefinition> actions = screenDefinition.getApplicationActions();
        if (actions != null) {
            int index = item.getItemId();
            // The menu item id is used as an index into the screen's action list. Item ids must
            // therefore match action positions; an id past the end throws
            // IndexOutOfBoundsException.
            ActionDefinition action = actions.get(index);
            // Only ActionAdd is handled here. Every other item, and any item when there are no
            // actions, goes to the superclass.
            if (action.getKey().equals("ActionAdd")) {
                Intent intent = new Intent(this, PaymentEditActivity.class);
                intent.putExtra("ScreenId", action.getScreenName());
                intent.putExtra("Action", action.getKey());
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the payment editor with the action found for the row's source.
     */
    @Override
    public final void onAdd(FieldModel fieldModel ) {
        
    	// Look up the rest of the model for this row.
        ActionDefinition assignment = findEditAction(fieldModel.getSource());
        // When the row's source has no action, the add button does nothing.
        if (assignment != null) {
            // Execute the assigned action.
            Intent intent = new Intent(this, PaymentEditActivity.class);
            intent.putExtra("ScreenId", assignment.getScreenName());
            intent.putExtra("Action", assignment.getKey());
            intent.putExtra("UID", fieldModel.getKey());
            startActivity(intent);
        }
    }	
    
    /**
     * Opens the payment editor for screen actions.
     */
    @Override
    protected final void handleScreenAction(ActionDefinition action, Lookup record) {
        
        // Only ScreenAction types navigate; other action types are ignored here.
        if (action.getActionType() == ActionType.ScreenAction) {
            // Navigate to the intended screen.
            Intent intent = new Intent(this, PaymentEditActivity.class);
            
            intent.putExtra("ParentScreenId", screenName);
            intent.putExtra("ScreenId", action.getScreenName());
            intent.putExtra("Action", action.getKey());
            // The UID is passed only when there is a record, so the editor can also open without
            // one.
            if (record != null) {
                intent.putExtra("UID", record.getKey());
            }
            startActivity(intent);
        }
        
    }

}
