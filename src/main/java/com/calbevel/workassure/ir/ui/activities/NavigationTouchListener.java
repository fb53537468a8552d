/*
 * Forwards every touch on the view it is attached to into the navigation activity's gesture
 * detector, whose return value decides whether the touch is consumed.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class NavigationTouchListener implements View.OnTouchListener {

    /**
     * The Activity instance.
     */
    final NavigationListActivity activity;
    
    NavigationTouchListener(final NavigationListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }

}
