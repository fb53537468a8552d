/*
 * Keeps the email field and language spinner of a CustomerEmailDialog enabled only while its
 * decline box is unchecked.
 */
package com.calbevel.workassure.ir.ui.views;

import android.widget.CompoundButton;

final class DeclineCheckListener implements CompoundButton.OnCheckedChangeListener {
  final CustomerEmailDialog owner;
  DeclineCheckListener(CustomerEmailDialog t) {owner=t;}
  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Disabling leaves the typed text and selection in place, and submit still reads both.
    if(isChecked){
      owner.languageSpinner.setEnabled(false);
      owner.emailField.setEnabled(false);
    }
    else{
      owner.languageSpinner.setEnabled(true);
      owner.emailField.setEnabled(true);
    }
  }
}
