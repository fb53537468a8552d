/*
 * Sends the message shown in the message view. It builds a request for the screen's data source
 * with the current record as the original data and ActionSend as the action, passes it to the data
 * source, and then shows a message-sent toast.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class MessageSendClickListener implements View.OnClickListener {

    /**
     * The Activity instance.
     */
    final MessageViewActivity activity;
    
    MessageSendClickListener(final MessageViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        // Send the message and notify the user
        final RequestInfo request = new RequestInfo(
                activity.screenDefinition.getDataSourceId());
        
        request.setOriginalData(activity.record);
        request.setAction("ActionSend");

        activity.dataSource.loadJobSummary(request);
        
        Toaster.show(activity, PhraseHelper.getPhrase(
                        "MsgInfoMsgSent", "Message sent..."));
    }
    
}
