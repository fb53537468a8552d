/*
 * A timer started for each send that needs an ACK; if it fires before being cancelled, the manager
 * restarts the connection.
 */
package com.calbevel.workassure.ir.comm;

import com.calbevel.workassure.ir.comm.task.TaskContext;

final class NoAckTimerTask extends CommTask
{

	/**
	 * Defaults to 90000 ms; updateConfig sets it from a value in seconds, and schedule reads it
	 * each time, so a change applies to the next wait.
	 */
	private long timeoutMs = 90000L;
	
	private TaskContext worker;
	
	NoAckTimerTask(TaskContext context) 
	{
		this.worker = context;
	}
	
	/**
	 * @param timeoutMs the timeoutMs to set
	 */
	public final void setTimeout(long timeoutMs) 
	{
		this.timeoutMs = timeoutMs;
	}
	
	@Override
	public final void schedule() 
	{
		worker.getHandler().onMessageDelayed(this, timeoutMs);		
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
		worker.getCallback().handleNakTimeout();
	}
}
