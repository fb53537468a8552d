package com.calbevel.workassure.ir.comm;

/**
 * Resumes sending when a message is added to the out queue while connected and no ACK is pending.
 */
final class OnAddTask extends CommTask
{
	
	CommunicationManager manager;
	CommunicationManager owner;
	
	public OnAddTask(CommunicationManager owner, CommunicationManager manager)
	{
        this.owner = owner;
        this.manager = manager;
	}

	@Override
	public final void run() 
	{
		if(manager.connection.isConnected()&&!manager.ackPending)
		{
			owner.resumeSending(false);
		}
	}

	@Override
	public final void schedule()
	{
		run();
	}

	@Override
	public final void cancel() 
	{
		//Do nothing
	}
}
