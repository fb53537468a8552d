/*
 * Records the outcome of a business-logic operation: a ResultState, a completion flag, a results
 * list and a list of DataValue entries whose enabled flag marks each entry as a success or a
 * failure. Both lists are created lazily, so getResults and getEntries never return null. Calling
 * reset clears the entries and sets the status back to Successful.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class OperationResult
{
  private ResultState status;
  private boolean complete;
  private List results;
  private List entries;
  
  public OperationResult(ResultState status, boolean complete, List entries)
  {
    this.status = status;
    this.complete = complete;
    this.results = null;
    this.entries = entries;
  }
  
  public final ResultState getStatus()
  {
    return this.status;
  }
  
  private boolean isComplete()
  {
    return this.complete;
  }
  
  public final List getResults()
  {
    if (this.results == null) {
      this.results = new ArrayList();
    }
    return this.results;
  }
  
  public final void reset()
  {
    // Only entries and status are reset; results and the complete flag keep their values.
    this.entries = null;
    this.status = ResultState.Successful;
  }
  
  public final List getEntries()
  {
    if (this.entries == null) {
      this.entries = new ArrayList();
    }
    return this.entries;
  }
  
  public final boolean hasFailures()
  {
    // A single disabled entry is enough to make this true; an empty entry list gives false here
    // and in hasSuccesses.
    Iterator iterator = getEntries().iterator();
    while (iterator.hasNext()) {
      if (!((DataValue)iterator.next()).isEnabled()) {
        return true;
      }
    }
    return false;
  }
  
  public final boolean hasSuccesses()
  {
    Iterator iterator = getEntries().iterator();
    while (iterator.hasNext()) {
      if (((DataValue)iterator.next()).isEnabled()) {
        return true;
      }
    }
    return false;
  }
  
  public final boolean hasEntry(String key)
  {
    Iterator iterator = getEntries().iterator();
    while (iterator.hasNext()) {
      // The match ignores case, so an entry keyed "Qty" satisfies hasEntry("QTY").
      if (((DataValue)iterator.next()).getKey().equalsIgnoreCase(key)) {
        return true;
      }
    }
    return false;
  }
  
  public final void setStatus(ResultState status)
  {
    this.status = status;
  }
  
  public final void setResults(List results)
  {
    this.results = results;
  }
  
  public final void setResultsAndComplete(List results, boolean complete)
  {
    this.results = results;
    this.complete = complete;
  }
}
