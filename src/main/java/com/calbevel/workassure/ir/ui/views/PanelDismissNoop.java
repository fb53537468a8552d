/*
 * Dismiss listener that reads the status panel job dialog's selected index and returns at once
 * when it equals BusinessRulesDialog.RESULT_NO.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class PanelDismissNoop implements DialogInterface.OnDismissListener 
{
    final StatusPanelView panel;

    PanelDismissNoop(StatusPanelView panelView)
    {
        panel =  panelView;
    }

    public final void onDismiss(DialogInterface dialog) 
    {
        if (panel.jobDialog.getSelectedIndex() == BusinessRulesDialog.RESULT_NO)
        {
            return;
        }
    }
}
