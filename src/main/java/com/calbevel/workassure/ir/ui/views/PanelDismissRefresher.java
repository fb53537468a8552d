package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

/**
 * Only when the job panel closes with result 1 are job and then user status refreshed.
 */
final class PanelDismissRefresher implements DialogInterface.OnDismissListener 
{
    final StatusPanelView panel;

    PanelDismissRefresher(StatusPanelView statuspanelview)
    {
        panel = statuspanelview;
    }

    public final void onDismiss(DialogInterface dialog) 
    {
        if (panel.jobPanel.getResultCode() == 1)
        {
            panel.updateJobStatus();
            panel.updateUserStatus();
        }
    }
}
