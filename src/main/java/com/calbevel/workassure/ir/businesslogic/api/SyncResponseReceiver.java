/*
 * Broadcast receiver that turns a "Response" extra into a toast: "Synchronized" shows the
 * sync-completed phrase, "PrintError" shows the text of the separate PrintError extra, and any
 * other value, or no Response extra, shows nothing.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class SyncResponseReceiver
  extends BroadcastReceiver
{
  final InRService service;
  
  SyncResponseReceiver(InRService service)
  {
    this.service = service;
  }
  
  public final void onReceive(Context context, Intent intent)
  {
    if (intent.hasExtra("Response"))
    {
      if ("Synchronized".equals(intent.getStringExtra("Response"))) {
        Toaster.show(context, PhraseHelper.getPhrase("MsgInfoSyncCompleted", "Synchronization completed"));
      } else if ("PrintError".equals(intent.getStringExtra("Response"))) {
        Toaster.show(context, intent.getStringExtra("PrintError"));
      }
    }
  }
}
