/*
 * Binder that holds an InRService and hands it back through getService, so a local client can call
 * it directly.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import android.os.Binder;

public final class ServiceBinder
  extends Binder
{
  final InRService service;
  
  public ServiceBinder(InRService service)
  {
    this.service = service;
  }
  
  public final InRService getService()
  {
    return this.service;
  }
}
