package com.calbevel.workassure.ir.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.ui.SwipeGestureListener;

/** Base for all activities.  Has lots of built-in funtionality. 
*/
public class BaseActivity extends Activity
{	protected InRService service;
	protected boolean bound;
	private boolean bindRequested;
	protected Handler handler;
	protected SwipeGestureListener gestureHandler;
	protected GestureDetector gestureDetector;
	protected View.OnTouchListener touchListener;

	/** If this is true we bind to the InR service ourselves...
	*/
	protected boolean bindOnCreate = true;	
	
	boolean flag=false;
	
	/** This is our connection to the InR service.
	*/
	protected ServiceConnection connection = new BaseServiceConnection(this);
	
	String pendingMessage="";
	
	boolean messageSent=false;
	
    private Runnable showMessageRunnable = new ShowServiceMessageRunnable(this);
	
	/** Called when the activity is first created.
	*/
	public void onCreate(Bundle savedInstanceState)
	{	Log.v("Activity", "onCreate: " + getClass().getSimpleName());
		super.onCreate(savedInstanceState);
		handler = new Handler();
		gestureHandler = new SwipeGestureListener();
		gestureDetector = new GestureDetector(gestureHandler);
		touchListener = new TouchForwarder(this);		
		
		// A subclass that turns bindOnCreate off must do so before calling super.onCreate, because
		// it is checked here.
		if (bindOnCreate)
			bindInRService();
	}

	/** Handle events related to touch events.
	*/
	public boolean onTouchEvent(MotionEvent ev)
	{	return gestureDetector.onTouchEvent(ev);
	}
	
	/** This gets called when the activity is resumed.  For example, this activity is first presented to the user so
		they can interact with it.
	*/
	protected void onResume()
	{	Log.v("Activity", "onCreate: " + getClass().getSimpleName());
	    super.onResume();
	    // The gesture handler holds this activity as its context only between onResume and
	    // onPause.
	    if (gestureHandler != null)
	    	gestureHandler.setContext(this);
	}
	
	/** This gets called when the activity's state must be saved.  For example, when the user presses the HOME key
		to bring another app to the top.
	*/
	protected void onPause()
	{	Log.v("Activity", "onPause: " + getClass().getSimpleName());
	    super.onPause();
	    if(gestureHandler!=null)
	    	gestureHandler.clearContext();
	}

	protected void onStart()
	{	Log.v("Activity", "onStart: " + getClass().getSimpleName());
    	super.onStart();
 	}
	
	protected void onStop()
	{	Log.v("Activity", "onStop: " + getClass().getSimpleName());
		super.onStop();
	}
	
	protected void onDestroy()
	{	Log.v("Activity", "onDestroy: " + getClass().getSimpleName());
		// Unbinding only while bound or a bind is pending avoids the IllegalArgumentException
		// unbindService throws for a connection that is not registered.
		if (bound || bindRequested)
		{	unbindService(connection);
			bound = false;
			bindRequested = false;
		}
		super.onDestroy();
	}
	
	protected void onRestart()
	{	Log.v("Activity", "onRestart: " + getClass().getSimpleName());
		super.onRestart();
	}
	
	/** Finish the activity when the service's data source is no longer online.
	*/
	protected void finishIfServiceStopped()
	{	if (!InRService.getDataSource().isOnline())
		{	finish();			
		}
	}	

	/** Bind to the InR service.
	*/
	protected final void bindInRService()
	{	Intent intent = new Intent(this, InRService.class);
		// BIND_AUTO_CREATE starts the service if needed. This call only makes the request and does
		// not set bound.
		bindRequested = bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/** Unbind from the InR service if we are bound.
	*/
	private void onRefresh() 
	{	if (bound)
		{	unbindService(connection);
			bound = false;
			bindRequested = false;
		}
	}
	
	/**
	 * Empty hook for subclasses to override.
	 */
	protected void onRequestReady() {};

	/**
	 * Empty hook, called when the service connection is made.
	 */
	protected void onServiceBound() {};
	
	/** Show a simple service message.
	*/
	protected final void showMessage(String aMessage)
	{	pendingMessage = aMessage;
		// Only one pending message is held, so a second call before the post runs replaces the
		// first. messageSent is cleared for the new message.
		messageSent = false;
		// handler is created in onCreate, so this must not be called before then. The runnable
		// runs on the thread that created the handler.
		handler.post(showMessageRunnable);		
	}	
}
