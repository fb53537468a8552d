/*
 * Captures every argument of a pending navigation and replays them through MenuManager.navigate
 * when a dialog is dismissed, so a dialog can hold back the move until the user has answered.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import android.content.Context;
import android.content.DialogInterface;

import com.calbevel.workassure.ir.field.TreeNode;

final class DialogDismissListener
  implements DialogInterface.OnDismissListener
{
  final MenuManager owner;
  final Context context;
  final TreeNode definition;
  final boolean showErrors;
  final boolean refreshData;
  final int requestCode;
  final int resultCode;
  
  DialogDismissListener(MenuManager owner, Context context, TreeNode definition, boolean showErrors, boolean refreshData, int requestCode, int resultCode)
  {
    this.owner = owner;
    this.context = context;
    this.definition = definition;
    this.showErrors = showErrors;
    this.refreshData = refreshData;
    this.requestCode = requestCode;
    this.resultCode = resultCode;
  }
  
  public final void onDismiss(DialogInterface dialog)
  {
    // The last argument is false on every replay regardless of the captured values, and the dialog
    // parameter is not read, so callers may pass null, as both click listeners do.
    this.owner.navigate(this.context, this.definition, this.showErrors, this.refreshData, this.requestCode, this.resultCode, false);
  }
}
