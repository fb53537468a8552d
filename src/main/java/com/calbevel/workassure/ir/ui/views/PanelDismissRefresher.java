package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

/**
 * Only when the job panel closes with RESULT_EDITED are job and then user status refreshed.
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
        if (panel.jobPanel.getResultCode() == StatusPopupDialog.RESULT_EDITED)
        {
            panel.updateJobStatus();
            panel.updateUserStatus();
        }
    }
}
