package com.calbevel.workassure.ir.framework;

import java.util.Properties;

/**
 * Singleton which holds the properties
 */
public enum PropertiesHolder
{
	INSTANCE;

	private Properties properties;

	PropertiesHolder()
	{
		// Starts as an empty Properties, so getProperties() never returns null.
		properties = new Properties();
	}
	
	/**
	 * Get Properties Object
	 * @return the properties
	 */
	public final Properties getProperties()
	{
		return properties;
	}

	private void setProperties( Properties p )
	{
		properties = p;
	}
}
