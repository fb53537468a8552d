/*
 * Click handler that opens the status panel's job panel through showJobPanel on the panel it was
 * given at construction.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class PanelSecondClickListener implements View.OnClickListener 
{
    final StatusPanelView panel;

    PanelSecondClickListener(StatusPanelView panelView)
    {
        panel = panelView;
    }

    public final void onClick(View v) 
    {
        panel.showJobPanel();        
    }
}
