/*
 * Adds each record ticked in the equipment popup to the reconciling activity, reading from each
 * record the value of the request's foreign-key field. It then dismisses the popup.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.Iterator;
import java.util.List;

final class ReconcilePopupConfirmListener implements View.OnClickListener {
    final ReconcileChooseClickListener parent;
    final DataItem request;
    ReconcilePopupConfirmListener(ReconcileChooseClickListener parent, DataItem request) {
        this.parent = parent;
        this.request = request;
    }

    @Override
    public final void onClick(View view) {
        String foreignKey = this.request.getForeignKey();
        List<Lookup> selected = this.parent.activity.listAdapter.getSelectedItems();
        Iterator iterator = selected.iterator();

        // Items are added in selection order, with one activity call each. An empty selection just
        // closes the popup.
        while(iterator.hasNext()) {
            Lookup item = (Lookup)iterator.next();
            String value = item.getValue(foreignKey);
            this.parent.activity.addItem(value);
        }

        this.parent.activity.equipmentFilter.dismiss();
    }
}
