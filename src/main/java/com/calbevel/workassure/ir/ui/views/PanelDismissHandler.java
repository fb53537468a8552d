package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

/**
 * After the user dialog closes with RESULT_CONFIRMED, restarts the panel's clock (startTicking), then refreshes user
 * and job status.
 */
final class PanelDismissHandler implements DialogInterface.OnDismissListener 
{
    final StatusPanelView panel;

    PanelDismissHandler(StatusPanelView panelView)
    {
        panel =  panelView;
    }

    public final void onDismiss(DialogInterface dialog) 
    {
        if (panel.userDialog.getResult() == StatusPopupDialog2.RESULT_CONFIRMED)
        {
            panel.startTicking();
            panel.updateUserStatus();
            panel.updateJobStatus();
        }
    }
}
