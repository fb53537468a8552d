package com.calbevel.workassure.ir;

/**
 * a container class for integers defined
 * in resource files.
 * 
 */
public final class StringIds
{
	public static final int app_name = R.string.app_name;

	/**
	 * Like app_name, this is read from R.string when the class initializes.
	 */
	public static final int loginid_prefix = R.string.loginid_prefix;
}
