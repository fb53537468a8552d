/*
 * Moves the message view to the next message in its query results. When the current message is the
 * last one, it opens the message list for the parent screen instead.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class NextMessageClickListener implements View.OnClickListener {

    /**
     * The Activity instance.
     */
    final MessageViewActivity activity;
    
    NextMessageClickListener(final MessageViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        // With 5 results, index 4 opens the list, while index 3 becomes 4 and that message is
        // shown. An empty result list gives -1 on the right, so the list opens.
        if (activity.selectedIndex >= activity
                .queryResult.getResults().size() - 1) {
            // Return to the message list when there are no more messages
            final Context context = activity;
            final Intent intent = new Intent(context, MessagesActivity.class);
            intent.putExtra("ScreenId", activity.parentScreenId);
            context.startActivity(intent);
        } else {
            // Else select the next message
            activity.selectedIndex++;
            activity.selectIndex(activity.selectedIndex);
        }
    }
    
}
