/*
 * Holds one menu action's key, label and display flags, and classifies the action when it is
 * built. An empty or null screen name makes it a business-logic action; any other name makes it a
 * screen action. The key and screen name are fixed after construction because their setters are
 * private. Label, visibility, read-only, selected and extra text stay writable, so a screen can
 * adjust the action while it is shown.
 */
package com.calbevel.workassure.ir.businesslogic.api;

public final class ActionDefinition
{
  private String key = "";
  private String label = "";
  private boolean visible = true;
  private String screenName = "";
  private ActionType actionType;
  private boolean readOnly = false;
  private boolean selected = false;
  private String extra = "";
  
  public ActionDefinition(String key, String screenName)
  {
    this.key = key;
    this.screenName = screenName;
    // Null and "" are treated alike, so new ActionDefinition("Save", "") and new
    // ActionDefinition("Save", null) both yield BusinessLogicAction, while a screen name such as
    // "Notes" yields ScreenAction.
    if ((this.screenName == null) || (this.screenName.equals(""))) {
      this.actionType = ActionType.BusinessLogicAction;
    } else {
      this.actionType = ActionType.ScreenAction;
    }
  }
  
  public final String getKey()
  {
    return this.key;
  }
  
  private void setKey(String key)
  {
    this.key = key;
  }
  
  public final String getLabel()
  {
    return this.label;
  }
  
  public final void setLabel(String label)
  {
    this.label = label;
  }
  
  public final boolean getVisible()
  {
    return this.visible;
  }
  
  public final void setVisible(boolean visible)
  {
    this.visible = visible;
  }
  
  public final boolean getReadOnly()
  {
    return this.readOnly;
  }
  
  public final void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
  }
  
  public final boolean getSelected()
  {
    return this.selected;
  }
  
  public final void setSelected(boolean selected)
  {
    this.selected = selected;
  }
  
  public final String getScreenName()
  {
    return this.screenName;
  }
  
  private void setScreenName(String screenName)
  {
    this.screenName = screenName;
    if ((this.screenName == null) || (this.screenName.equals(""))) {
      this.actionType = ActionType.BusinessLogicAction;
    } else {
      this.actionType = ActionType.ScreenAction;
    }
  }
  
  public final ActionType getActionType()
  {
    return this.actionType;
  }
  
  public final String getExtra()
  {
    return this.extra;
  }
  
  public final void setExtra(String extra)
  {
    this.extra = extra;
  }
}
