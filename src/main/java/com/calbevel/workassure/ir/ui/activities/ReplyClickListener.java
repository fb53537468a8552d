/*
 * Opens the compose screen to reply to the message selected in the message view. It passes the
 * compose screen id, the Reply type and the selected message's MessageUID.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calbevel.workassure.ir.framework.model.Lookup;

final class ReplyClickListener implements View.OnClickListener {

    /**
     * The Activity instance.
     */
    final MessageViewActivity activity;
    
    ReplyClickListener(final MessageViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        // No message is selected while selectedIndex is negative, and the click is then ignored.
        if (activity.selectedIndex >= 0) {
            // selectedIndex indexes the activity's query results, so this record is the message
            // currently shown.
            final Lookup record = (Lookup) activity.queryResult.getResults().get(
                    activity.selectedIndex);

            final Context context = activity;
            final Intent intent = new Intent(context,
                    MessageComposeActivity.class);
            intent.putExtra("ScreenId",
                    "ScreenComposeMessage");
            intent.putExtra("Type",
                    "Reply");
            intent.putExtra("MessageUID",
                    record.getValue("MessageUID"));
            context.startActivity(intent);
        }
    }
    
}
