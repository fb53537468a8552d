/*
 * Shared string constants: ascending and descending sort keys for strings and numbers, plus the
 * Latin-1 charset name.
 */
package com.calbevel.workassure.ir.framework;

public final class Constants
{	
	public static final String STRING_ASC  = "str_asc";
	public static final String STRING_DESC = "str_desc";
	
	public static final String NUMBER_ASC  = "num_asc";
	public static final String NUMBER_DESC = "num_desc";
	
	public static final String LATIN1_CHARSET = "ISO-8859-1";
		
}
