package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.view.MenuItem;

import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.ActionType;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.List;

/**
 * List of materials; adding and editing items opens MaterialEditActivity.
 */
public class MaterialActivity extends BaseListActivity
{
    /**
     * Handles a selected options menu item.  ActionAdd opens the material edit screen.
     *
     * @param item
     *          The selected menu item; its id is the index of the screen action.
     *
     * @return
     *          True if the selected menu item was recognized and handled; false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handler;

        List<ActionDefinition> options = screenDefinition.getApplicationActions();
        // Screens without actions fall back to the default menu handling.
        if (options == null) {
            handler = super.onOptionsItemSelected(item);
        } else {
            // The menu item id is used directly as an index into the action list, so ids must
            // match action positions.
            ActionDefinition action = options.get(item.getItemId());
            if (action.getKey().equals("ActionAdd")) {
                Intent activity = new Intent(this, MaterialEditActivity.class);
                activity.putExtra("ScreenId", action.getScreenName());
                // The action key tells the edit screen which mode it was opened in.
                activity.putExtra("Action", action.getKey());

                startActivity(activity);
                handler = true;
            } else {
                handler = super.onOptionsItemSelected(item);
            }
        }

        return handler;
    }

    /**
     * Opens the material edit screen for the action found for the model's source.
     *
     * @param model
     *          Supplies the source used to find the action, and the UID of the item.
     */
    @Override
    public final void onAdd(FieldModel model)
    {
        // The model's source is used as the action key. If no action matches, nothing opens.
        ActionDefinition action = findEditAction(model.getSource());
        if (action != null) {
            Intent activity = new Intent(this, MaterialEditActivity.class);
            activity.putExtra("ScreenId", action.getScreenName());
            activity.putExtra("Action", action.getKey());
            activity.putExtra("UID", model.getKey());
            startActivity(activity);
        }
    }

    /**
     * Opens the material edit screen for an ActionEdit screen action.
     *
     * @param action
     *          The action which specifies the edit screen.
     *
     * @param datasource
     *          Optional, the list item whose key is passed to the edit screen.
     */
    @Override
    protected final void handleScreenAction(ActionDefinition action, Lookup datasource)
    {
        // Only screen actions keyed ActionEdit open the edit screen. Other actions are ignored
        // here.
        if( action.getActionType() == ActionType.ScreenAction ) {
            String screen = action.getScreenName();
            if(action.getKey().equals("ActionEdit") ) {
                // launch edit activity
                Intent menu = new Intent(this, MaterialEditActivity.class);
                menu.putExtra("ScreenId", screen);
                menu.putExtra("Action", action.getKey());
                // Without a list item no UID is passed.
                if (datasource != null) {
                    menu.putExtra("UID", datasource.getKey());
                }
                startActivity(menu);
            }
        }
    }
}
