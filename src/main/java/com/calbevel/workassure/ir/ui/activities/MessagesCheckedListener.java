package com.calbevel.workassure.ir.ui.activities;

import android.widget.CompoundButton;

/**
 * Any checked-state change, in either direction, filters the messages again and rebinds them.
 */
final class MessagesCheckedListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * The Activity instance.
     */
    final MessagesActivity activity;
    
    MessagesCheckedListener(final MessagesActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.bindFilteredMessages();
    }
    
}
