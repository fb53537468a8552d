package com.calbevel.workassure.ir.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hides a contextual pop up when a touch outside the window occurs.
 * 
 */
final class OutsideTouchListener implements View.OnTouchListener
{
    final PopupHelper owner;

    OutsideTouchListener(PopupHelper owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Arrives only because the popup is outside-touchable. Any other event is passed on to the
        // popup.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            owner.markDismissed();
            owner.dismiss();
            return true;
        }

        return false;
    }
}
