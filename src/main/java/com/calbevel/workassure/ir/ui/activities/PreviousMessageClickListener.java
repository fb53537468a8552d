package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Steps back through messages. From the first message, it opens the message list instead.
 */
final class PreviousMessageClickListener implements View.OnClickListener {

    /**
     * The Activity instance.
     */
    final MessageViewActivity activity;
    
    PreviousMessageClickListener(final MessageViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        // At index 0 or below, the index is left unchanged and the list opens with the parent
        // screen id.
        if (activity.selectedIndex <= 0) {
            // Return to the message list when there are no more messages
            final Context context = activity;
            final Intent intent = new Intent(context, MessagesActivity.class);
            intent.putExtra("ScreenId", activity.parentScreenId);
            context.startActivity(intent);
        } else {
            // Else select the previous message
            activity.selectedIndex--;
            activity.selectIndex(activity.selectedIndex);
        }
    }
    
}
