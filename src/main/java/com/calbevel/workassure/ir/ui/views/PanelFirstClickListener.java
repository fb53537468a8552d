/*
 * Click handler that opens the status panel's user dialog through showUserDialog on the panel it
 * was built with.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class PanelFirstClickListener implements View.OnClickListener 
{
    final StatusPanelView panel;

    PanelFirstClickListener(StatusPanelView panelView)
    {
        panel =  panelView;
    }

    public final void onClick(View v) 
    {
        panel.showUserDialog();
    }
}
