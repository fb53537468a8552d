/*
 * Describes how a list of records is displayed: an icon, four format strings for the left and
 * right sides of the primary and secondary lines, and the data item used as the list's editor. It
 * also holds a map of extra values readable by key. All fields are set in the constructor and only
 * read afterwards.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import java.util.Map;

public final class ListDefinition
{
  private String primaryLeftFormat = "";
  private String primaryRightFormat = "";
  private String secondaryLeftFormat = "";
  private String secondaryRightFormat = "";
  private String leftIcon = "";
  private DataItem editor;
  private Map values;
  
  public ListDefinition(Map values, String leftIcon, String primaryLeftFormat, String primaryRightFormat, String secondaryLeftFormat, String secondaryRightFormat, DataItem editor)
  {
    this.values = values;
    this.leftIcon = leftIcon;
    this.primaryLeftFormat = primaryLeftFormat;
    this.primaryRightFormat = primaryRightFormat;
    this.secondaryLeftFormat = secondaryLeftFormat;
    this.secondaryRightFormat = secondaryRightFormat;
    this.editor = editor;
  }
  
  private String getValue(String key)
  {
    // The map is not null-checked, so a null map from the constructor fails here; a missing key
    // returns null rather than an empty string, and a non-String value throws ClassCastException.
    return (String)this.values.get(key);
  }
  
  public final String getLeftIcon()
  {
    return this.leftIcon;
  }
  
  public final String getPrimaryLeftFormat()
  {
    return this.primaryLeftFormat;
  }
  
  private String getPrimaryRightFormat()
  {
    return this.primaryRightFormat;
  }
  
  public final String getSecondaryLeftFormat()
  {
    return this.secondaryLeftFormat;
  }
  
  private String getSecondaryRightFormat()
  {
    return this.secondaryRightFormat;
  }
  
  public final DataItem getEditor()
  {
    return this.editor;
  }
  
  public final String toString()
  {
    return "ListDefinition LeftIcon=" + this.leftIcon + ", PrimaryLeftFormat=" + this.primaryLeftFormat + ", PrimaryRightFormat=" + this.primaryRightFormat + ", SecondaryLeftFormat=" + this.secondaryLeftFormat + ", SecondaryLeftFormat=" + this.secondaryRightFormat + ", Editor=" + this.editor + "\n";
  }
}
