/*
 * Carries one input value together with the lookup row it came from and that row's columns packed
 * into a single pipe-separated string, which getColumns unpacks.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import java.util.ArrayList;
import java.util.List;

import com.calbevel.workassure.ir.framework.model.Lookup;

public final class DataValue2
{
  String value = "";
  String originalValueRowColumns = "";
  Lookup originalData;
  
  public DataValue2(String value)
  {
    this.value = value;
  }
  
  public DataValue2(String value, Lookup originalData, String originalValueRowColumns)
  {
    this(value);
    this.originalData = originalData;
    this.originalValueRowColumns = originalValueRowColumns;
  }
  
  public final String getValue()
  {
    return this.value;
  }
  
  public final Lookup getOriginalData()
  {
    return this.originalData;
  }
  
  private String getOriginalValueRowColumns()
  {
    return this.originalValueRowColumns;
  }
  
  // Splits the pipe-separated row columns into a list.
  public final List getColumns()
  {
    List columns = new ArrayList();
    String rowColumns = this.originalValueRowColumns;
    // An empty string yields an empty list rather than a one-element list holding ""; the string
    // must not be null, since split would then be called on null.
    if (!"".equals(rowColumns))
    {
      // The pipe is escaped because split takes a regex; "a|b|c" gives [a, b, c], and trailing
      // empty parts are dropped, so "a|b||" gives [a, b].
      String[] parts = rowColumns.split("\\|");
      int count = parts.length;
      int index = 0;
      while (index < count)
      {
        rowColumns = parts[index];
        columns.add(rowColumns);
        index++;
      }
    }
    return columns;
  }
  
  public final String toString()
  {
    return "Data [_Value=" + this.value + "\nOriginalData=" + this.originalData + "\nOriginalValueRowColumns=" + this.originalValueRowColumns + "]";
  }
}
