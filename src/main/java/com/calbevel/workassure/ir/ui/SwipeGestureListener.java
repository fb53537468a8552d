/*
 * Turns horizontal flings into MenuManager navigation. A leftward fling calls gotoNext and a
 * rightward one calls gotoPrevious, but only when both a listener and a context are set. onFling
 * always returns false and never consumes the gesture. Exceptions thrown during handling are
 * logged and swallowed.
 */
package com.calbevel.workassure.ir.ui;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calbevel.workassure.ir.businesslogic.api.MenuManager;

/**
 * Listener for fling swipe gestures as an alternative to menu selection.
 * 
 */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
    /**
     * Thresholds in pixels and pixels per second: vertical drift over 250 cancels the fling, and a
     * swipe needs more than 120 of horizontal travel and a horizontal speed over 200.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private MenuManager swipeListener;
    private Context context;

    public SwipeGestureListener()
    {

    }
    public final void setContext(Context context)
    {
        this.context = context;
    }
    public final void clearContext()
    {
        this.context = null;
    }
    public final void setSwipeListener(MenuManager listener)
    {
        this.swipeListener = listener;
    }
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, final float vx, final float vy)
    {
        try
        {
            if (this.swipeListener != null && this.context != null)
            {
                // Ignore flings that stray too far vertically
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                {
                    return false;
                }

                // Example: e1.x is 400, e2.x is 250, vertical drift is 30 and vx is -900; travel
                // is 150 > 120 and |vx| is 900 > 200, so gotoNext runs.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(vx) > SWIPE_THRESHOLD_VELOCITY)
                {
                    // right to left swipe
                    this.swipeListener.gotoNext(this.context);
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(vx) > SWIPE_THRESHOLD_VELOCITY)
                {
                    // left to right swipe
                    this.swipeListener.gotoPrevious(this.context);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("GestureListener.onFling", e.toString());
        }

        return false;
    }
}
