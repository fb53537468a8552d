/*
 * Turns a send click on the compose screen into a save of all fields, with the activity's action
 * name set to ActionSend first.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class ComposeSendClickListener implements View.OnClickListener {

    /**
     * The Activity instance.
     */
    final MessageComposeActivity activity;
    
    ComposeSendClickListener(final MessageComposeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        activity.actionName = "ActionSend";
        activity.saveAll();
    }
     
}
