/*
 * Passes every touch on the view to the activity's gesture detector and returns its answer as
 * whether the event was consumed.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class TouchForwarder implements View.OnTouchListener {
	final BaseActivity activity;

	TouchForwarder(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}
