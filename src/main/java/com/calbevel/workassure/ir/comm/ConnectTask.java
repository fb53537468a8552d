/*
 * Connects the shared connection on the receiver thread and reports the result to
 * CommunicationManager: onConnected on success, or handleConnectFailed with an ExceptionDetail for
 * any exception.
 */
package com.calbevel.workassure.ir.comm;

import android.util.Log;

import com.calbevel.workassure.ir.comm.connection.Connection;
import com.calbevel.workassure.ir.comm.task.TaskContext;
import com.calbevel.workassure.ir.framework.model.ContextKind;
import com.calbevel.workassure.ir.framework.model.ExceptionDetail;

final class ConnectTask extends CommTask 
{
	
	private TaskContext worker;
	
	public ConnectTask(TaskContext context) 
	{
		this.worker = context;
	}

	@Override
	public final void schedule() 
	{		
		// With zero delay, the connect runs as soon as the receiver thread picks it up.
		worker.getHandler().onMessageDelayed(this, 0l);		
	}

	@Override
	public final void cancel() 
	{
		worker.getHandler().onMessage(this);
	}

	/**
	 * Run method implementation
	 * 
	 */
	@Override
	public final void run() 
	{		
		Connection connection = worker.getConnection();
		
		try 
		{
			Log.e("IR-Comm", Thread.currentThread().getName() + ":Connecting...");
			connection.connect();
			worker.getCallback().onConnected();
		} 
		catch (Exception e) 
		{			
			// Any exception, including one thrown from onConnected, is reported as a connect
			// failure, which schedules the retry timer.
			ExceptionDetail detail = new ExceptionDetail("ReceiveTask/run - Connection Exception while connecting to the server ", e);
			detail.putContext(ContextKind.CLASS_METHOD, "ConnectTask/run()");
			detail.putContext(ContextKind.INSTANCE_VARS, worker);
			detail.putContext(ContextKind.lOCAL_VARS, connection);
			
			worker.getCallback().handleConnectFailed(detail);		
		}
	}
}
