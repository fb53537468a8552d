/*
 * Gathers one request's inputs as keyed DataValue2 values, along with the original lookup record,
 * its UId, the action name, a bulk flag and an OperationResult status. The getData helpers turn
 * missing entries into empty strings or null, so callers can read any key without first checking
 * that it is present. The inputs map and the status are created on first access, with the status
 * defaulting to Successful and complete.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import java.util.HashMap;
import java.util.Map;

import com.calbevel.workassure.ir.framework.model.Lookup;

public final class RequestInfo
{
  private String requestId = "";
  private Map inputs;
  private Lookup originalData;
  private String action = "";
  private String originalDataUId = "";
  private OperationResult status;
  private boolean bulkRequest;
  
  public RequestInfo(String requestId)
  {
    this.requestId = requestId;
  }
  
  public final String getRequestId()
  {
    return this.requestId;
  }
  
  public final String getAction()
  {
    return this.action;
  }
  
  public final String getOriginalDataUId()
  {
    return this.originalDataUId;
  }
  
  public final Map getInputs()
  {
    if (this.inputs == null) {
      this.inputs = new HashMap();
    }
    return this.inputs;
  }
  
  public final DataValue2 getData(String key)
  {
    // Keys are matched with exact case here, because the HashMap compares them with equals, unlike
    // OperationResult.hasEntry.
    return (DataValue2)getInputs().get(key);
  }
  
  public final String getDataValue(String key)
  {
    DataValue2 data = getData(key);
    // A missing key yields "", so an absent input reads the same as an empty one.
    return data != null ? data.value : "";
  }
  
  private Lookup getDataOriginalData(String key)
  {
    DataValue2 data = getData(key);
    return data != null ? data.originalData : null;
  }
  
  public final String getDataField(String key, String field)
  {
    DataValue2 data = getData(key);
    // Two levels may be missing here, the input and its lookup row; either one gives "", otherwise
    // the named field of the row is returned.
    Lookup lookup = data != null ? data.originalData : null;
    return lookup != null ? lookup.getValue(field) : "";
  }
  
  public final void setBulkRequest(boolean bulkRequest)
  {
    this.bulkRequest = bulkRequest;
  }
  
  public final void setOriginalData(Lookup originalData)
  {
    this.originalData = originalData;
  }
  
  private void setStatus(OperationResult status)
  {
    this.status = status;
  }
  
  public final void setAction(String action)
  {
    this.action = action;
  }
  
  public final void setOriginalDataUId(String originalDataUId)
  {
    this.originalDataUId = originalDataUId;
  }
  
  public final Lookup getOriginalData()
  {
    return this.originalData;
  }
  
  public final String getOriginalDataField(String field)
  {
    return this.originalData != null ? this.originalData.getValue(field) : "";
  }
  
  public final OperationResult getStatus()
  {
    if (this.status == null) {
      // Null entries are passed here, and getEntries later replaces them with an empty list.
      this.status = new OperationResult(ResultState.Successful, true, null);
    }
    return this.status;
  }
  
  public final boolean isBulkRequest()
  {
    return this.bulkRequest;
  }
  
  public final String toString()
  {
    return "RequestInfo [_RequestID=" + this.requestId + " Action=" + this.action + " OriginalDataUId=" + this.originalDataUId + " \nInput=" + this.inputs + "\nOriginalData=" + this.originalData + " IsBulkRequest=" + this.bulkRequest + "]";
  }
}
