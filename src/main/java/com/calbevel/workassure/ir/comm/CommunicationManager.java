/*
 * Runs a stop-and-wait link over one connection. The head of the out queue is sent, and a no-ACK
 * timer runs until an ACK carrying that message's id arrives; only then is the message taken off
 * the queue and the next one sent. Incoming frames are either ACKs (first byte 'A') or data (first
 * byte 'D'), and each data payload is stored in the in queue and then acknowledged. Work runs as
 * tasks on a sender and a receiver handler thread, looked up by TaskKey, and those tasks call back
 * into this class. When nothing is queued, a heartbeat timer sends keep-alives; send, receive and
 * ACK-timeout failures restart the connection while it is connected.
 */
package com.calbevel.workassure.ir.comm;

import android.util.Log;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.comm.connection.Connection;
import com.calbevel.workassure.ir.comm.task.HandlerThread;
import com.calbevel.workassure.ir.comm.task.TaskContext;
import com.calbevel.workassure.ir.persistence2.PersistenceException;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.businesslogic.records.DeviceSettings;
import com.calbevel.workassure.ir.comm.codec.PayloadType;
import com.calbevel.workassure.ir.framework.PropertiesHolder;
import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.message2.Message;
import com.calbevel.workassure.ir.framework.message2.MessageQueue;
import com.calbevel.workassure.ir.framework.message2.QueueEvent;
import com.calbevel.workassure.ir.framework.model.ExceptionDetail;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class CommunicationManager
{
	private static final String ONE = "1";
	private static final String ZERO = "0";
	private static final String EMPTY = "";
	private static final String MIRT_PREFIX = "MIRT|";
	/**
	 * The frame field separator, byte 28 (U+001C); SEPARATOR below holds the same value as a
	 * string for building heartbeat text.
	 */
	private static final byte SEPARATOR_BYTE = 28;
	private static final String SEPARATOR = String.valueOf('\u001c');		// SEPARATOR BYTE to String
	private static final String RECEIVER_NAME = "Receiver";
	private static final String SENDER_NAME = "Sender";
	/**
	 * First byte of an incoming data frame, ASCII 'D'; ACK_PREFIX below is ASCII 'A' and marks an
	 * acknowledgement frame.
	 */
	private static final byte DATA_PREFIX = 0x44;
	private static final byte ACK_PREFIX = 0x41;

	private static final Logger LOG = Logger.getLogger("CommunicationManager");

	private MessageQueue inQueue;
	private MessageQueue outQueue;

	private HandlerThread senderThread, receiverThread;
	/**
	 * Built-in tasks keyed by TaskKey; createTasks refills it, and every start, cancel and
	 * schedule in this class looks tasks up here.
	 */
	private ConcurrentHashMap tasks ;
	/**
	 * Caller-supplied tasks keyed by ConnectionEvent; a second registration for the same event
	 * replaces the first.
	 */
	private ConcurrentHashMap eventHandlers ;
	/**
	 * Transaction id of the last data frame stored in the in queue, used to skip a resent copy of
	 * that frame; starts empty.
	 */
	private String lastTransId = EMPTY;

	/**
	 * Set when a no-ACK wait starts and cleared by an ACK, a heartbeat or retry timer start, or a
	 * disconnect; OnAddTask reads it so a new message is not sent while another awaits its ACK.
	 */
	boolean ackPending = false;
	/**
	 * The current connection; updateDestination replaces it and rebuilds the task contexts around
	 * it.
	 */
	Connection connection;
	
	public CommunicationManager(MessageQueue inQueue, MessageQueue outQueue) 
	{
		this.tasks = new ConcurrentHashMap();
		this.eventHandlers = new ConcurrentHashMap();
		this.inQueue = inQueue;
		this.outQueue = outQueue;
		// initialize runs last because it needs both queues: it listens on the out queue and
		// builds tasks that call back into this object.
		initialize();
	}
	
	public final void registerHandler(ConnectionEvent connectionEvent, CommTask task)
	{
		this.eventHandlers.put(connectionEvent, task);
	}
	
	public final void restartConnection() 
	{
		// Closing first (only when connected) cancels the timers and fires ON_DISCONNECT before
		// the connect task is queued on the receiver thread.
		handleDisconnect();
		CommTask commTask = (CommTask)this.tasks.get(TaskKey.CONNECT);
		
		if (commTask != null) {
			commTask.schedule();
		}
	}

	/**
	 * Cancels all timers, notifies the disconnect handler and closes the connection, if connected
	 */
	private void handleDisconnect() 
	{
		// When the connection is not connected, nothing is cancelled, fired or closed.
		if (this.connection.isConnected()) {
			cancelTask(TaskKey.HEARTBEAT_TIMER);
			cancelTask(TaskKey.NOACK_TIMER);
			ackPending = false;
			cancelTask(TaskKey.RETRY_TIMER_TASK);
			CommTask disconnectTask = (CommTask)this.eventHandlers.get(ConnectionEvent.ON_DISCONNECT);
			
			if (disconnectTask != null) {
				disconnectTask.schedule();
			}
			else {
				LOG.warn("Associated task for onDisconnect event is null");
			}
			
			connection.close();
		}
	}

	/**
	 * Initializes the default behavior
	 */
	private void initialize() 
	{
		// The connection is created before the tasks because createTasks puts it into each task
		// context.
		this.connection = ProtocolRegistry.getInstance().getRepository().create();
		// Each add to the out queue runs OnAddTask at once, which starts sending only when
		// connected and no ACK is pending.
		this.outQueue.addListener(QueueEvent.ON_ADD, new OnAddTask(this, this));
		
		this.senderThread = new HandlerThread(SENDER_NAME);
		this.receiverThread = new HandlerThread(RECEIVER_NAME);
		
		// Nothing here connects: the CONNECT task is scheduled only by restartConnection.
		createTasks();
		
		this.senderThread.start();
		this.receiverThread.start();

		Log.e("IR-Comm", Thread.currentThread().getName() + ":Initialized");	
	}

	private void createTasks() 
	{
		// Clearing drops tasks bound to an earlier connection, so the rebuilt map holds only tasks
		// built with the current one.
		this.tasks.clear();
		
		// Sending, the no-ACK timer and the heartbeat timer share the sender thread's context;
		// connecting, receiving and the retry timer share the receiver thread's.
		TaskContext sctx = new TaskContext(this.senderThread);
		sctx.setCallback(this);
		sctx.setConnection(this.connection);
		
		SenderTask senderTask = new SenderTask(sctx);
		tasks.put(TaskKey.SEND_MESSAGE, senderTask);
		// ack timer task
		NoAckTimerTask ackTimer = new NoAckTimerTask(sctx);
		tasks.put(TaskKey.NOACK_TIMER, ackTimer);
		HeartbeatTimerTask hbTimer = new HeartbeatTimerTask(sctx);
		tasks.put(TaskKey.HEARTBEAT_TIMER, hbTimer);
		
		TaskContext rctx = new TaskContext(this.receiverThread);
		rctx.setCallback(this);
		rctx.setConnection(this.connection);
		
		ConnectTask connectTask = new ConnectTask(rctx);
		tasks.put(TaskKey.CONNECT, connectTask);
		
		ReceiveTask receiveTask = new ReceiveTask(rctx);
		tasks.put(TaskKey.RECEIVE, receiveTask);

		RetryTimerTask retry = new RetryTimerTask(rctx);
		tasks.put(TaskKey.RETRY_TIMER_TASK, retry);
	}

	final void onConnected()
	{
		
		Log.e("IR-Comm", Thread.currentThread().getName() + ":Connected");
		// The caller's ON_CONNECT task goes first, then reading starts, then the queued head is
		// sent, or a heartbeat at once when the queue is empty (fireNow true).
		CommTask connectedTask = (CommTask)this.eventHandlers.get(ConnectionEvent.ON_CONNECT);
		
		if (connectedTask != null) {
			connectedTask.schedule();
		}

		CommTask receiveTask = (CommTask)this.tasks.get(TaskKey.RECEIVE);
		
		if (receiveTask != null) {
			receiveTask.schedule();
		}
		else {
			LOG.error("Associated task for Receive is null");
		}
		
		resumeSending(true);
	}
	
	
	final void handleConnectFailed(ExceptionDetail detail) 
	{
		
		cancelTask(TaskKey.RETRY_TIMER_TASK);
		Log.e("IR-Comm", Thread.currentThread().getName() + ":ConnectFailed: " + detail.getErrorMessage());		
		LOG.errorWithCause(detail, detail.getThrowable());
		
		CommTask connFailedTask = (CommTask)this.eventHandlers.get(ConnectionEvent.ON_CONNECT_FAILED);
		
		if (connFailedTask != null) {
			connFailedTask.schedule();
		}
		
		// Scheduling the retry and then cancelling the ACK and heartbeat timers leaves the retry
		// timer as the only one this class has started; the steps match startRetryTimer.
		CommTask retryTask = (CommTask)this.tasks.get(TaskKey.RETRY_TIMER_TASK);
		
		if (retryTask != null) {
			Log.e("IR-Comm", Thread.currentThread().getName() + ":Start Retry Timer");
			retryTask.schedule();
			this.cancelTask(TaskKey.NOACK_TIMER);
			this.ackPending = false;
			this.cancelTask(TaskKey.HEARTBEAT_TIMER);
		}
		else {
			LOG.error("Associated task is not of RetryTimerTask type or null");
		}
	}
	
	
	final void handleReceiveFailed(ExceptionDetail exceptionDetail) 
	{
		Log.e("IR-Comm", Thread.currentThread().getName() + ":ReceiveFailed: " + exceptionDetail.getErrorMessage());
		LOG.errorWithCause(exceptionDetail, exceptionDetail.getThrowable());
		// Receive failures go through reconnect, which acts only while the connection still
		// reports connected.
		reconnect();
	}
	
	
	final void onMessageReceived(byte[] data) 
	{
		Log.i("CommunicationManager.MessageReceived", "...");
		
		// An ACK frame is 'A' plus the transaction id; a data frame is 'D', id, separator,
		// payload; any other first byte skips to the heartbeat check at the end.
		byte prefix = data[0];
		String transID;
		
		//Check if ACK, if yes process it
		if(prefix == ACK_PREFIX) {
			 // Everything after the prefix is the id: 'A' followed by "42" gives id "42".
			 transID = new String(data, 1, data.length - 1);
			 Log.e("IR-Comm", Thread.currentThread().getName() + ":Recv ACK for TransId: " + transID);

			  // Only the queue head can be awaiting an ACK, so the id is compared with peek, which
			  // leaves the queue unchanged.
			  Message msg = this.outQueue.peek();
			  
			  if(msg != null) {
				  if(msg.getId().equals(transID)) {
					  //Remove msg from outqueue and resume sending
					  onAckReceived();
				  }
				  else {
					  //Not the head's ACK (a heartbeat's, sent before the msg was queued): end the wait and send the head
					  ackPending = false;
					  cancelTask(TaskKey.NOACK_TIMER);
					  resumeSending(false);
				  }
			  }
			  else {
				  // With nothing queued, an ACK just ends the wait, as for the ACK of a heartbeat.
				  ackPending = false;
			  }
		}
		
		//Check if DATA, if yes process it and ack it
		else if(prefix == DATA_PREFIX) {
			// Example: "D42", 0x1C, "hi" gives id "42", payload start 2+2=4 and payload "hi"; the
			// 2 counts the prefix and the separator.
			transID = extractTransId(data);
			Log.e("IR-Comm", Thread.currentThread().getName() + ":Recv DATA for TransId: " + transID);
			
			//Check if trans id we received earlier, if no, add to InQueue
			boolean stored = true;
			// Only the last stored id is remembered, so a resend of that same frame is
			// acknowledged again but not stored twice.
			if(!(this.lastTransId.equals(transID))) {
				int msgStartIndx = transID.length()+2;
				byte[] msgData = new byte[data.length - msgStartIndx];
				System.arraycopy(data, msgStartIndx, msgData, 0, msgData.length);	
				
				stored = deliverToInQueue(new Message(msgData, PayloadType.TEXT));
				if (stored) this.lastTransId = transID;
			}
			
			//Ack it once stored; an unstored message is left unacked so the sender sends it again
			if (stored) {
				Log.e("IR-Comm", Thread.currentThread().getName() + ":Sending ACK for transId: " + transID);
				// The ACK carries the received id with an empty body and is sent through the
				// sender thread like any message.
				dispatchSend(new Message(transID, new byte[0], PayloadType.TEXT, (byte)0x0));
			}
			
		}
		
		//If OutQueue does not have msg, start heartbeat timer
		if(outQueue.size() == 0 && !ackPending){
			startHeartbeatTimer();
		}
	}

	/**
	 * Returns the queue's result, or false when storing throws, so the caller withholds the ACK.
	 */
	private boolean deliverToInQueue(Message msg) 
	{
		try 
		{
			return inQueue.add(msg);
		} 
		catch (PersistenceException e) 
		{
			LOG.errorWithCause("CommMgr: Failed to add msg to InQueue", e);
		} 
		catch (UnsupportedEncodingException e) 
		{
			LOG.errorWithCause("CommMgr: Failed to add msg to InQueue", e);
		}
		return false;
	}
	final void onSendFailed(ExceptionDetail detail) 
	{
		handleSendFailure(detail, false);		
	}

	final void handleSendFailure(ExceptionDetail detail, boolean badMsg) 
	{
		Log.e("IR-Comm", Thread.currentThread().getName() + ":SendFailed: " + detail.getErrorMessage() +" IsBadMsg: "+ badMsg);
		//Handle bad msg and remove from out queue
		if(badMsg) {
			onAckReceived();
		}
		else {
			//reconnect when not a bad msg
			reconnect();
		}
	}
	
	final void handleNakTimeout() 
	{
		// Reached when no ACK arrives within the no-ACK timeout; after the restart the
		// unacknowledged head stays queued and is sent again once connected.
		Log.e("IR-Comm", Thread.currentThread().getName() + ":NAK Timed Out");
		reconnect();
	}
	
	/**
	 * Sends a keep-alive: eight header fields, each ending in the separator (protocol version, out
	 * queue length, "1", "0", current time, "MIRT|" plus machine id, time zone, daylight saving),
	 * then IN_CONTACT, separator, KeepAlive.
	 */
	final void sendHeartbeat(boolean fireNow)
	{
		cancelTask(TaskKey.HEARTBEAT_TIMER);
		StringBuilder sb = new StringBuilder();
		sb.append(ProtocolRegistry.getInstance().getMessageLog().getProtocolVersion()).append(SEPARATOR);
		sb.append(this.outQueue.size()).append(SEPARATOR);
		sb.append(ONE).append(SEPARATOR);
		sb.append(ZERO).append(SEPARATOR);
		sb.append(DateUtils.formatNow()).append(SEPARATOR);
		sb.append(MIRT_PREFIX+BusinessLogic.getInstance()
				.getMachineInfo().getMachineId()).append(SEPARATOR);
		sb.append(BusinessLogic.getInstance()
				.getMachineInfo().getTimeZone()).append(SEPARATOR);
		sb.append(BusinessLogic.getInstance()
				.getMachineInfo().getDaylightSaving())
				.append(SEPARATOR);
		// Both parts are encoded with the platform default charset.
		byte[] headerBytes = sb.toString().getBytes();
		byte[] data = String.format("IN_CONTACT%cKeepAlive", (int) SEPARATOR_BYTE).getBytes();
		byte[] all = new byte[headerBytes.length + data.length];
		System.arraycopy(headerBytes, 0, all, 0, headerBytes.length);
		System.arraycopy(data, 0, all, headerBytes.length, data.length);
		// The heartbeat is not put in the out queue; its ACK ends the wait through the
		// non-matching or empty-queue branch of onMessageReceived.
		String transactionId = Long.toString(Calendar.getInstance().getTimeInMillis());
		Message message = new Message(transactionId, all, PayloadType.TEXT);
		Log.e("IR-Comm", Thread.currentThread().getName() + ": Sending HB Msg: " + message.getId() + (fireNow ? ": OnConnect"  : ": HB Fired"));
		
		dispatchSend(message);	//Send heartbeat
		// The heartbeat waits for an ACK like a message does, so a peer that does not answer leads
		// to the no-ACK timeout and a reconnect.
		startNoAckTimer(); // Start no ack timer after sending heartbeat
	}

	/**
	 * Returns the bytes between the prefix and the first separator, or "0" when the frame has no
	 * separator; for "D7" followed by 0x1C the id is "7".
	 */
	private static String extractTransId(byte[] data) 
	{
		String transID = "0";

		for(int ndx = 1; ndx < data.length; ndx++) {
			if(data[ndx] == SEPARATOR_BYTE) {
				transID = new String(data, 1, ndx - 1);
				break;
			}
		}

		return transID;
	}

	private void startReceiving() 
	{
		CommTask receiveTask = (CommTask)this.tasks.get(TaskKey.RECEIVE);
		
		if (receiveTask != null) {
			receiveTask.schedule();
		}
		else {
			LOG.error("Associated task for Receive is null");
		}
	}
	
	/**
	 * Sends the next message of the out queue; if the queue is empty, sends a heartbeat
	 * right away or starts the heartbeat timer.
	 * @param fireNow whether to send a heartbeat immediately when there is no message
	 */
	final void resumeSending(boolean fireNow)
	{
		Message msg = this.outQueue.peek();
		
		if (msg != null) {
			// start the timer before sending: the ACK may come back (on the receiver thread) before this thread goes on
			startNoAckTimer();   //start wait for ack timer
			dispatchSend(msg);
		}
		else {
			// fireNow is true only when called from onConnected, so a new link gets a heartbeat at
			// once; after an ACK the heartbeat waits its full interval.
			if (fireNow==true) sendHeartbeat(fireNow);
			else startHeartbeatTimer();
		}
	}
	
	/**
	 * Sends an empty-body ACK for the given id, the same message that onMessageReceived builds
	 * inline.
	 */
	private void sendAck(String transactionId) 
	{
		Log.e("IR-Comm", Thread.currentThread().getName() + ":Sending ACK for transId: " + transactionId);
		Message ack = new Message(transactionId, new byte[0], PayloadType.TEXT, (byte)0x0);
		dispatchSend(ack);
	}
	
	/**
	 * The message is added to the SenderTask's own queue and the task is scheduled on the sender
	 * thread, so that task does the sending.
	 */
	private void dispatchSend(Message message)
	{
		
		CommTask sendTask = (CommTask)this.tasks.get(TaskKey.SEND_MESSAGE);
		
		if (sendTask != null && sendTask instanceof SenderTask) {
			((SenderTask)sendTask).enqueue(message);
			sendTask.schedule();
		}
		else {
			LOG.error ("Associated task is not of SenderTask type");
		}
		
	}
	
	/**
	 * Each timer start here and in startHeartbeatTimer and startRetryTimer cancels the other two
	 * timers and sets ackPending to match whether the ACK timer was started.
	 */
	private void startNoAckTimer() 
	{
		CommTask ackTimerTask = (CommTask)this.tasks.get(TaskKey.NOACK_TIMER);
		
		if (ackTimerTask != null) {
			Log.e("IR-Comm", Thread.currentThread().getName() + ":Start ACK Timer");
			ackTimerTask.schedule();
			this.ackPending = true;
			this.cancelTask(TaskKey.HEARTBEAT_TIMER);
			cancelTask(TaskKey.RETRY_TIMER_TASK);		
		}
		else {
			LOG.error("Associated task is not of ACKTimerTask type or null");
		}
	}
	
	private void startHeartbeatTimer() 
	{
		CommTask heartbeatTimerTask = (CommTask)this.tasks.get(TaskKey.HEARTBEAT_TIMER);
		
		if (heartbeatTimerTask != null) {
			Log.e("IR-Comm", Thread.currentThread().getName() + ":Start HB Timer");
			heartbeatTimerTask.schedule();
			this.cancelTask(TaskKey.NOACK_TIMER);
			this.ackPending = false;		
			cancelTask(TaskKey.RETRY_TIMER_TASK);
		}
		else {
			LOG.error("Associated task is not of HeartBeatTimerTask type or null");
		}
	}
	
	private void startRetryTimer() 
	{
		CommTask retryTask = (CommTask)this.tasks.get(TaskKey.RETRY_TIMER_TASK);
		
		if (retryTask != null) {
			Log.e("IR-Comm", Thread.currentThread().getName() + ":Start Retry Timer");
			retryTask.schedule();
			this.cancelTask(TaskKey.NOACK_TIMER);
			this.ackPending = false;
			this.cancelTask(TaskKey.HEARTBEAT_TIMER);	
		}
		else {
			LOG.error("Associated task is not of RetryTimerTask type or null");
		}
	}
	
	/**
	 * Cancels the task registered under the given key
	 */
	private void cancelTask(TaskKey key) {
		 CommTask task = (CommTask)this.tasks.get(key);
		if (task != null) {
			task.cancel();
		}
		else {
			LOG.warn (" RemoveTask - Task is null ");
		}
	}
	
	/**
	 * Reconnects in case of exception during the communication
	 */
	private synchronized void reconnect() 
	{
		// Synchronized so failures reported from the sender and receiver threads run this
		// check-and-restart one at a time; when already disconnected it does nothing.
		if(this.connection.isConnected()) {
			restartConnection();  // this method re-establish the connection and schedule a pending msg / heartbeat
		}
	}

	private void updateDestination(Properties properties) 
	{
		Properties localProperties = PropertiesHolder.INSTANCE.getProperties();
		String address = properties.getProperty("PrimaryDestAddr");
		String port = properties.getProperty("PrimaryDestPort");
		boolean isIPDiff = (address != null && !address.trim().equals(localProperties.getProperty("PrimaryDestAddr"))); 
		// A new address alone also counts as a change, because isPortDiff falls back to isIPDiff;
		// when either differs, both trimmed values are saved to the shared properties.
		boolean isPortDiff = ((port != null && !port.trim().equals(localProperties.getProperty("PrimaryDestPort")))) ? true : isIPDiff;
		
		if(isPortDiff) {
			localProperties.put("PrimaryDestAddr", address.trim());
			localProperties.put("PrimaryDestPort", port.trim());
			Log.e("IR-Comm", Thread.currentThread().getName() + ":UpdateConfig: Reconnecting " +address);
			handleDisconnect();
			
			// A new connection needs new tasks, because each task context holds the connection it
			// was built with; restartConnection then connects the new one.
			connection = ProtocolRegistry.getInstance().getRepository().create();
			createTasks();
			restartConnection();
		}		
	}

	private void disconnectAll() 
	{
		// The same teardown as handleDisconnect, but run without first checking whether the
		// connection is connected.
		cancelTask(TaskKey.HEARTBEAT_TIMER);
		cancelTask(TaskKey.NOACK_TIMER);
		ackPending = false;
		cancelTask(TaskKey.RETRY_TIMER_TASK);
		CommTask disconnectTask = (CommTask)this.eventHandlers.get(ConnectionEvent.ON_DISCONNECT);
		
		if (disconnectTask != null) {
			disconnectTask.schedule();
		}
		else {
			LOG.warn("Associated task for onDisconnect event is null");
		}
		
		connection.close();
	}

	/**
	 * Applies the destination and timer settings from the given properties
	 * @param properties
	 */
	public final void updateConfig(Properties properties) 
	{		
		// Null properties change nothing.
		if(properties != null) {
					
			//Update destination
			updateDestination(properties);
			
			//update timers
			String rt = properties.getProperty("PrimaryRetryInterval");
			
			if (!EMPTY.equals(rt)) {
				// The retry interval is in seconds: "30" gives 30000 ms; each timer reads its
				// value when scheduled, so a change applies to its next start.
				Long rtLong = StringUtils.toLongOrZero(rt) * 1000L;
				
				CommTask rtTimer = (CommTask)this.tasks.get(TaskKey.RETRY_TIMER_TASK);
				
				if (rtTimer != null && rtTimer instanceof RetryTimerTask) {
					((RetryTimerTask)rtTimer).setRetryInterval(rtLong.longValue());
				}
			}
			// Declared outside the NAK branch so the keep-alive step can fall back to it; it stays
			// 0 when the NAK value is empty.
			Long naktimerVal = 0L;
			String nakTimer = properties.getProperty("PrimaryNAKTimeOut");
			
			if (!EMPTY.equals(nakTimer)) {
				// The NAK timeout is in seconds: "90" gives 90000 ms, applied to the no-ACK timer.
				naktimerVal = StringUtils.toLongOrZero(nakTimer) * 1000L;
				
				CommTask hbTimer = (CommTask)this.tasks.get(TaskKey.NOACK_TIMER);
				
				if (hbTimer != null && hbTimer instanceof NoAckTimerTask) {
					((NoAckTimerTask)hbTimer).setTimeout(naktimerVal.longValue());
				}
			}
			String kat = properties.getProperty("PrimaryKeepAliveInterval");
			
			if (!EMPTY.equals(kat)) {
				// The keep-alive interval is in minutes: "5" gives 300000 ms; a negative result is
				// replaced by the NAK timeout when that is positive.
				Long katLong = StringUtils.toLongOrZero(kat) * 1000L * 60L;
				
				if (katLong < 0L && naktimerVal > 0L) katLong = naktimerVal;
				
				CommTask hbTimer = (CommTask)this.tasks.get(TaskKey.HEARTBEAT_TIMER);
				
				if (hbTimer != null && hbTimer instanceof HeartbeatTimerTask) {
					((HeartbeatTimerTask)hbTimer).setInterval(katLong.longValue());
				}
			}
		}
	}

	/**
	 * Removes the acknowledged message from the out queue and continues sending
	 */
	private void onAckReceived() 
	{
		// Remove msg from OutQueue and resume sending rest
		try {
			// The head is the message just acknowledged; if removal throws, the error is logged
			// and sending still continues.
			outQueue.take();
		} catch (PersistenceException pExp) {
			LOG.errorWithCause("CommMgr: Failed to remove msg from OutQueue", pExp);
		}
		
		ackPending = false;
		cancelTask(TaskKey.NOACK_TIMER);
		
		//if OutQueue has more msgs, then continue sending next one
		resumeSending(false);
	}


	/**
	 * Builds the same keep-alive message as sendHeartbeat, but without sending it or starting a
	 * timer.
	 */
	private Message createHeartbeatMessage()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(ProtocolRegistry.getInstance().getMessageLog().getProtocolVersion()).append(SEPARATOR);
		sb.append(this.outQueue.size()).append(SEPARATOR);
		sb.append(ONE).append(SEPARATOR);
		sb.append(ZERO).append(SEPARATOR);
		sb.append(DateUtils.formatNow()).append(SEPARATOR);
		sb.append(MIRT_PREFIX+BusinessLogic.getInstance()
				.getMachineInfo().getMachineId()).append(SEPARATOR);
		sb.append(BusinessLogic.getInstance()
				.getMachineInfo().getTimeZone()).append(SEPARATOR);
		sb.append(BusinessLogic.getInstance()
				.getMachineInfo().getDaylightSaving())
				.append(SEPARATOR);
		byte[] headerBytes = sb.toString().getBytes();
		byte[] data = String.format("IN_CONTACT%cKeepAlive", (int) SEPARATOR_BYTE).getBytes();
		byte[] all = new byte[headerBytes.length + data.length];
		System.arraycopy(headerBytes, 0, all, 0, headerBytes.length);
		System.arraycopy(data, 0, all, headerBytes.length, data.length);
		String transactionId = Long.toString(Calendar.getInstance().getTimeInMillis());
		Message message = new Message(transactionId, all, PayloadType.TEXT);
		return message;
	}

	
	/**
	 * Returns only the eight separator-terminated heartbeat header fields, encoded with the
	 * platform default charset.
	 */
	private byte[] buildHeaderBytes() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append(ProtocolRegistry.getInstance().getMessageLog().getProtocolVersion()).append(SEPARATOR);
		sb.append(this.outQueue.size()).append(SEPARATOR);
		sb.append(ONE).append(SEPARATOR);
		sb.append(ZERO).append(SEPARATOR);
		sb.append(DateUtils.formatNow()).append(SEPARATOR);
		sb.append(MIRT_PREFIX+BusinessLogic.getInstance().getMachineInfo().getMachineId()).append(SEPARATOR);
		sb.append(BusinessLogic.getInstance().getMachineInfo().getTimeZone()).append(SEPARATOR);
		sb.append(BusinessLogic.getInstance().getMachineInfo().getDaylightSaving()).append(SEPARATOR);		
		return sb.toString().getBytes();
	}
	
	private static DeviceSettings currentSettings() 
	{
			return BusinessLogic.getInstance().getMachineInfo();
	}

}
