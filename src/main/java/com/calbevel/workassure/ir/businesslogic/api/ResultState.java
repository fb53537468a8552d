/*
 * Status values an OperationResult can take; reset and the default RequestInfo status both use
 * Successful.
 */
package com.calbevel.workassure.ir.businesslogic.api;

public enum ResultState
{
  Successful, Fail, Pending;
}
