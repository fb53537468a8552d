/*
 * Gives each touch event to the activity's gesture detector first, and to the row adapter only
 * when the detector does not consume it.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class BaseEditTouchListener implements View.OnTouchListener {
    final BaseEditActivity activity;

    BaseEditTouchListener(BaseEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return (activity.gestureDetector.onTouchEvent(motionEvent)) || (activity.adapter.onTouch(view, motionEvent));
    }
}
