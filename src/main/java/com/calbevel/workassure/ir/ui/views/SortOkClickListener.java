/*
 * Handles the sort dialog's OK button by recording confirmation in selectedIndex before closing
 * it.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class SortOkClickListener implements View.OnClickListener {

    SortOkClickListener(SortDialog owner) {
        this.owner = owner;
    }

    final SortDialog owner;

    @Override
    public final void onClick(View view) {
        // -1 marks the dialog as confirmed
        owner.selectedIndex = -1;
        // Set first so anything reading selectedIndex on dismissal already sees -1.
        owner.dismiss();
    }
}
