package com.calbevel.workassure.ir.ui.views;

/**
 * When run, passes the panel's lastUpdateMillis to access$100.
 */
final class PanelRefreshTask implements Runnable 
{
    final StatusPanelView panel;

    PanelRefreshTask(StatusPanelView panelView)
    {
        panel =  panelView;
    }

    public final void run() 
    {
        StatusPanelView.access$100(panel, panel.lastUpdateMillis);
    }
}
