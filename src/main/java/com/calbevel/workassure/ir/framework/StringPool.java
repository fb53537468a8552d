package com.calbevel.workassure.ir.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * String Pool(s). Pool(s) of strings that let equal strings share a single
 * instance.
 */
public final class StringPool {

	private Map pool;

	public StringPool() {
		pool =  new HashMap();
	}

	public StringPool(byte i) {
		// The byte argument is never read; it only selects the larger initial capacity.
		pool =  new HashMap( 1024 );
	}

	/**
	 * Intern lists of Strings and update the references
	 * 
	 * @param str
	 *            array of Strings to intern
	 */
	public final void internAll( String[] str ) {
		for (int i = 0; i < str.length; i++) {
			// Each array element is replaced in place by its pooled instance.
			str[i] = intern( str[i] );
		}
	}

	/**
	 * Intern the string into the pool
	 * 
	 * @param str
	 *            the string to add to the pool
	 * @return String (interned)
	 */
	public final String intern( String str )
	{
		if (!pool.containsKey( str ))
		{
			pool.put( str, str );
		}
		// Returns the first instance stored for an equal string. A null string is pooled as a null
		// key and comes back as null.
		return (String)pool.get( str );
	}

	/**
	 * Clear the contents of the pool.
	 */
	public final void clear()
	{
		pool.clear();
	}

}
