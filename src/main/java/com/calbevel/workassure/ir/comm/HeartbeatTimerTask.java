/*
 * A delayed task on the sender thread: after the interval it asks the manager to send a heartbeat,
 * and that send starts the no-ACK timer.
 */
package com.calbevel.workassure.ir.comm;

import com.calbevel.workassure.ir.comm.task.TaskContext;

final class HeartbeatTimerTask extends CommTask 
{	
	/**
	 * Defaults to 300000 ms (5 minutes); updateConfig can replace it from a setting given in
	 * minutes.
	 */
	private long intervalMs = 300000L;
	
	private TaskContext worker;
	
	HeartbeatTimerTask(TaskContext context) 
	{
		this.worker = context;
	}

	public final void setInterval(long time) 
	{
		this.intervalMs = time;
	}
	
	@Override
	public final void schedule() 
	{
		worker.getHandler().onMessageDelayed(this, intervalMs);	
	}
	
	@Override
	public final void run() 
	{		
		worker.getCallback().sendHeartbeat(false);
	}

	@Override
	public final void cancel() 
	{
		worker.getHandler().onMessage(this);		
	}	
}
