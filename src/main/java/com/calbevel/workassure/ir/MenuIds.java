package com.calbevel.workassure.ir;

/**
 * a container class for integers defined
 * in resource files.
 * 
 */
public final class MenuIds
{
	/**
	 * These are literal numbers, not read from R, so they do not follow changes there. preferences
	 * is about plus one.
	 */
	public static final int about = 2131034112;
	public static final int preferences = 2131034113;
}
