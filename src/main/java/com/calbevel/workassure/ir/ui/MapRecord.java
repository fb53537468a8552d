/*
 * In-memory Lookup backed by a map from field name to value; absent fields read as an empty
 * string.
 */
package com.calbevel.workassure.ir.ui;

import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.HashMap;

final public class MapRecord implements Lookup
{
	private HashMap values;
	
	public MapRecord()
	{	
		values = new HashMap();
	}
	
	/**
	 * Always null, so these records carry no key.
	 */
	final public String getKey()
	{
		return null;
	}
	
	final public String getValue(String fieldName)
	{
		return  (values.containsKey(fieldName))? (String) values.get(fieldName) : "";
	}
	
	final public void putValue(String fieldName, String value)
	{
		values.put(fieldName, value);
	}
}
