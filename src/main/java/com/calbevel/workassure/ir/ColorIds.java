package com.calbevel.workassure.ir;

/**
 * a container class for integers defined
 * in resource files.
 */
public final class ColorIds
{

  // Text Colors
  public static final int text_light = R.color.text_light;
  /**
   * Read from R.color when the class initializes. text_dark_secondary is a separate color, not
   * derived from text_dark.
   */
  public static final int text_dark = R.color.text_dark;
  public static final int text_dark_secondary = R.color.text_dark_secondary;

  // Graphics colors
  public static final int ListBackground = R.color.ListBackground;
}
