/*
 * Dialog button handler for the choice that does not save: it refreshes the activity's status and
 * screen, then runs the dismiss listener unconditionally, so navigation proceeds without a save.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import android.content.DialogInterface;

import com.calbevel.workassure.ir.ui.activities.BaseStructuredActivity;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final MenuManager owner;
  final BaseStructuredActivity activity;
  final DialogInterface.OnDismissListener dismissListener;
  
  DismissClickListener(MenuManager owner, BaseStructuredActivity activity, DialogInterface.OnDismissListener dismissListener)
  {
    this.owner = owner;
    this.activity = activity;
    this.dismissListener = dismissListener;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    // The refresh runs before the dismiss listener, so the activity is updated before any
    // navigation that listener starts.
    this.activity.refreshStatusAndScreen();
    this.dismissListener.onDismiss(null);
  }
}
