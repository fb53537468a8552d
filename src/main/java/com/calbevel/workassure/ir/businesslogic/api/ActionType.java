/*
 * Tells whether an action opens a screen or runs business logic without one.
 */
package com.calbevel.workassure.ir.businesslogic.api;

public enum ActionType
{
  ScreenAction, BusinessLogicAction;
}
