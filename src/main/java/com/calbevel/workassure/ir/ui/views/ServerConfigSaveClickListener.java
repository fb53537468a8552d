/*
 * Saves the server dialog's address and port as an ActionEdit request on the MachineInfo record.
 * Both values are sent exactly as typed, so an empty or non-numeric port is passed on as is. A
 * non-Successful status shows a failure toast and leaves the dialog open for another try; success
 * dismisses it.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class ServerConfigSaveClickListener implements View.OnClickListener {

    final ServerConfigDialog owner;

    ServerConfigSaveClickListener(ServerConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        RequestInfo request = new RequestInfo("MachineInfo");
        request.getInputs().put("PrimaryDestAddr", new DataValue2(owner.serverInput.getText().toString()));
        request.getInputs().put("PrimaryDestPort", new DataValue2(owner.portInput.getText().toString()));
        request.setAction("ActionEdit");
        if (BusinessLogic.getInstance().loadJobSummary(request).getStatus() != com.calbevel.workassure.ir.businesslogic.api.ResultState.Successful) {
            Toaster.show(view.getContext(), PhraseHelper.getPhrase("MsgErrFailedSave", "Failed to save"));
        } else {
            owner.dismiss();
        }
    }
}
