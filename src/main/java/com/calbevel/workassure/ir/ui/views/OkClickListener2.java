/*
 * Click handler that turns a CustomerEmailDialog's OK press into one of its confirmations: decline
 * when the box is ticked, else the address one once an address is typed and an item selected. An
 * empty address with the box unticked does nothing.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class OkClickListener2 implements View.OnClickListener {
  final CustomerEmailDialog owner;
  OkClickListener2(CustomerEmailDialog t){owner=t;}
  @Override
  public final void onClick(View view) {
    // Declining skips the address and language checks.
    if(owner.declineBox.isChecked()) {
      owner.showConfirm("MsgConfirmEmailDecline", "Confirm Decline!", "");
    }
    else if(!StringUtils.isEmpty(owner.emailField.getText().toString())) {
      // A language is required only when an address is given.
      if(owner.itemAdapter.getSelectedItem()==null) {
        owner.showMessage(PhraseHelper.getPhrase("MsgWarnSelection", "Please make a selection"));
        return;
      }
      // The typed address goes in as the extra text, wrapped as " <address>".
      owner.showConfirm("MsgConfirmEmailAddr", "Confirm Email Address!", " <"+owner.emailField.getText().toString()+">");
    }
  }
}
