/*
 * Gives each touch event to the gesture detector first, and to the list adapter only when the
 * detector does not consume it.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class BaseListTouchListener implements View.OnTouchListener {
    final BaseListActivity activity;

    BaseListTouchListener(BaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return (activity.gestureDetector.onTouchEvent(motionEvent)) || (activity.listAdapter.onTouch(view, motionEvent));
    }
}
