/*
 * Keeps one application-wide Context in an enum singleton; getContext returns null until
 * setContext stores one.
 */
package com.calbevel.workassure.ir.framework;

import android.content.Context;

/**
 * Singleton which holds the application context
 */
public enum ContextHolder
{
	INSTANCE;
	
	private Context context;
	
	public final Context getContext()
	{
		return context;
	}
	
	public final void setContext( Context context )
	{
		this.context = context;
	}
}
