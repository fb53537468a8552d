/*
 * Passes each click to the owning NavAdapter's itemClickListener, read at click time; clicks are
 * dropped while none is set.
 */
package com.calbevel.workassure.ir.ui;

import android.view.View;

final class ForwardingClickListener implements View.OnClickListener
{
    final NavAdapter owner;

    ForwardingClickListener(NavAdapter owner)
    {
        this.owner = owner;
    }

    final public void onClick(View view)
    {
        if (owner.itemClickListener != null)
            owner.itemClickListener.onClick(view);
    }
}
