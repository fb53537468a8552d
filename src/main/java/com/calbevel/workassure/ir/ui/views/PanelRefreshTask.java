package com.calbevel.workassure.ir.ui.views;

/**
 * When run, passes the panel's lastUpdateMillis to updateElapsedTime.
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
        panel.updateElapsedTime(panel.lastUpdateMillis);
    }
}
