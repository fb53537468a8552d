/*
 * Dismisses the PtoRequestDialog it was built with on each click, changing nothing else in it.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {

    final PtoRequestDialog owner;

    CancelClickListener2(PtoRequestDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.dismiss();
    }
}
