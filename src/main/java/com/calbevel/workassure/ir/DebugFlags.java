package com.calbevel.workassure.ir;

/**
 * DEBUG is a constant, so its value is copied into the code that reads it; changing it means
 * rebuilding those readers.
 */
public final class DebugFlags
{
  // May be used as a debug statement
  public static final boolean DEBUG = false;
}
