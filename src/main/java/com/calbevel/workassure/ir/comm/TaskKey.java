/*
 * Keys of the built-in tasks that CommunicationManager keeps in its task map.
 */
package com.calbevel.workassure.ir.comm;

enum TaskKey
{
	CONNECT,
			RECEIVE,
			RETRY_TIMER_TASK,
			SEND_MESSAGE,
			NOACK_TIMER,
			HEARTBEAT_TIMER
}
