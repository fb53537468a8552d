/*
 * Dismisses its SortDialog on click without touching selectedIndex, so the dialog keeps its
 * earlier value.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class SortCancelClickListener implements View.OnClickListener {

    final SortDialog owner;

    SortCancelClickListener(SortDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.dismiss();
    }
}
