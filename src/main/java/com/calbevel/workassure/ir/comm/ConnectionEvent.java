/*
 * Connection events to which a caller can attach a task with registerHandler.
 */
package com.calbevel.workassure.ir.comm;

public enum ConnectionEvent
{
	ON_CONNECT,
			ON_CONNECT_FAILED,
			ON_DISCONNECT
}
