package com.calbevel.workassure.ir.ui.activities;

import android.widget.CompoundButton;

/**
 * Any checked-state change, in either direction, opens the sort dialog.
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
        activity.showSortDialog();
    }
    
}
