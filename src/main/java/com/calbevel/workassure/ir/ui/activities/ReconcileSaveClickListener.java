/*
 * Sends the reconciled equipment list. The IDs in the required adapter are joined into one string
 * and passed to the activity as an "ActionUpdate" request on "InventoryReconciliation".
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;

import java.util.Iterator;
import java.util.List;

final class ReconcileSaveClickListener implements View.OnClickListener {
    final ReconcilingActivity activity;
    ReconcileSaveClickListener(ReconcilingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        StringBuilder equipmentIds = new StringBuilder("");
        List<String> items = this.activity.requiredAdapter.items;
        Iterator iterator = items.iterator();

        // Join the equipment IDs with '|'
        while(iterator.hasNext()) {
            String item = (String)iterator.next();
            // The separator goes only between IDs, so [A, B, C] gives "A|B|C" and an empty list
            // gives an empty string.
            if(equipmentIds.length() > 0) {
                equipmentIds.append("|");
            }

            equipmentIds.append(item);
        }

        RequestInfo postRequest = new RequestInfo("InventoryReconciliation");
        postRequest.setAction("ActionUpdate");
        postRequest.getInputs().put("EquipmentID", new DataValue2(equipmentIds.toString()));
        this.activity.handleResponse(postRequest);
    }
}
