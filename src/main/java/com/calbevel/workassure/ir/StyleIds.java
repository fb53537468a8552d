/*
 * Mirrors style ids from R.style as public static final ints with matching names, grouped as
 * themes, dialog parts, screen zones, text sizes and animations.
 */
package com.calbevel.workassure.ir;

/**
 * a container class for integers defined
 * in resource files.
 * 
 */
public final class StyleIds
{
	/**
	 * Style Themes
	 */
	public static final int IRDialog = R.style.IRDialog;
	public static final int IRTheme = R.style.IRTheme;
	public static final int IRPopupTheme = R.style.IRPopupTheme;
	/**
	 * Defines the titletbar for a Dialog
	 * 
	 */
	public static final int DialogWindowTitle = R.style.DialogWindowTitle;
	public static final int DimBackground = R.style.DimBackground;
	/**
	 * Header and footer
	 */
	public static final int ListSpinner = R.style.ListSpinner;
	/**
	 * Header here is a style id and a different field from ViewIds.header. The classes differ, and
	 * Java names are case-sensitive.
	 */
	public static final int Header = R.style.Header;
	public static final int SecondaryHeader = R.style.SecondaryHeader;
	public static final int ContentZone = R.style.ContentZone;
	public static final int Footer = R.style.Footer;
	/**
	 * Font styles
	 */
	public static final int TextSmall = R.style.TextSmall;
	public static final int TextMedium = R.style.TextMedium;
	public static final int TextMedium_Bold = R.style.TextMedium_Bold;
	/**
	 * Animation styles
	 */
	public static final int Animations= R.style.Animations;
	/**
	 * The pop-down and pop-up families each have a base entry plus Center, Left, Right and Reflect
	 * variants. Every variant is its own R.style field, so adding a direction means adding a field
	 * here and its source.
	 */
	public static final int Animations_PopDownMenu = R.style.Animations_PopDownMenu;
	public static final int Animations_PopDownMenu_Center = R.style.Animations_PopDownMenu_Center;
	public static final int Animations_PopDownMenu_Left = R.style.Animations_PopDownMenu_Left;
	public static final int Animations_PopDownMenu_Right = R.style.Animations_PopDownMenu_Right;
	public static final int Animations_PopDownMenu_Reflect = R.style.Animations_PopDownMenu_Reflect;
	
	public static final int Animations_PopUpMenu = R.style.Animations_PopUpMenu;
	public static final int Animations_PopUpMenu_Center = R.style.Animations_PopUpMenu_Center;
	public static final int Animations_PopUpMenu_Left = R.style.Animations_PopUpMenu_Left;
	public static final int Animations_PopUpMenu_Right = R.style.Animations_PopUpMenu_Right;
	public static final int Animations_PopUpMenu_Reflect = R.style.Animations_PopUpMenu_Reflect;
}
