/*
 * Handles the outage screen's answer buttons according to the first part of the activity's
 * pipe-separated confirmType. With OK, the pressed button's answer is sent at once. With any other
 * type, a confirmation message is shown in the activity's loading view, and an
 * OutageDismissListener, given this listener and the pressed button, runs when that view is
 * dismissed.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

import com.calbevel.workassure.ir.ui.PhraseHelper;

final class OutageButtonClickListener implements View.OnClickListener {

    /**
     * The Activity instance.
     */
    final OutageActivity activity;
    
    OutageButtonClickListener(final OutageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View v) {
        // Check for simple OK confirmation
        final String[] choices = activity.confirmType.split("\\|");
        if (!choices[0].equals("OK")) {
            // Prepare the confirmation dialog
            String message = "";

            if ("OKCANCEL".equals(choices[0])) {
                if (v ==  activity.okButton) {
                    message = PhraseHelper.getPhrase("MsgConfirmOutage",
                            "Please confirm outage acceptance?");

                }
                if (v ==  activity.cancelButton) {
                    message = PhraseHelper.getPhrase("MsgConfirmOutageDecline",
                            "Decline acceptance of outage?");
                }
            }
            if ("YESNO".equals(choices[0])) {
                if (v ==  activity.yesButton) {
                    message = PhraseHelper.getPhrase("MsgConfirmOutage",
                            "Please confirm outage acceptance?");

                }
                if (v ==  activity.noButton) {
                    message = PhraseHelper.getPhrase("MsgConfirmOutageDecline",
                            "Decline acceptance of outage?");
                }
            }

            activity.loadingView.setMessage(message);
            activity.loadingView.setOnDismissListener(new OutageDismissListener(this, v));
            activity.loadingView.show();

        } else {
                // Just send the reply
                activity.sendReplyAndFinish(activity.getButtonAnswer(v));
        }
    }
 
}
