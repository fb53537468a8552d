/*
 * Reads frames from the connection's input stream on the receiver thread and passes each decoded
 * payload to the manager. Each frame is ASCII decimal length digits, the 0x1C separator, then
 * exactly that many payload bytes, which go through the TEXT codec before onMessageReceived. Read
 * timeouts are ignored so reading carries on, while any other exception, including end of stream,
 * ends the loop and is reported through handleReceiveFailed, which restarts the connection while
 * it is connected.
 */
package com.calbevel.workassure.ir.comm;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.comm.connection.Connection;
import com.calbevel.workassure.ir.comm.task.TaskContext;
import com.calbevel.workassure.ir.comm.codec.PayloadType;
import com.calbevel.workassure.ir.framework.model.ContextKind;
import com.calbevel.workassure.ir.framework.model.ExceptionDetail;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

final class ReceiveTask extends CommTask
{
	private static final byte SEPARATOR_BYTE = (byte) 0x1C;
	/**
	 * Upper bound on the read buffer, so a large declared length is not allocated in one step.
	 */
	private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Set at the start of each run; readPayload reads from it, so it works only after run has
     * wrapped the stream.
     */
    DataInputStream inputStream;
	
	protected TaskContext worker;

	public ReceiveTask(TaskContext context) 
	{
		this.worker = context;
	}

	@Override
	public final void schedule() 
	{
		worker.getHandler().onMessageDelayed(this, 0l);	
	}

	@Override
	public final void cancel() 
	{
		worker.getHandler().onMessage(this);		
	}

	/**
	 * Run method implementation: reads length-prefixed frames, where the ASCII length
	 * is terminated by the separator byte, and passes each decoded payload to the callback.
	 */
	@Override
	public final void run() 
	{
	    InputStream inputStreamHandle = null;
	    Connection connection = worker.getConnection();

	    try 
	    {
	        if (connection != null) 
	        {
	            inputStreamHandle = connection.getInputStream();
	        } 

	        if (inputStreamHandle != null) 
	        {
	            inputStream = new DataInputStream(inputStreamHandle);

	            // Holds the length digits read so far; it is reset after each frame.
	            ByteArrayOutputStream baos = new ByteArrayOutputStream(100);

	            // run does not return here while the stream keeps yielding bytes or timeouts; only
	            // another exception leaves the loop.
	            while (true) 
	            {
	                try 
	                {
	                    // A timeout here leaves the buffered digits untouched, and the loop reads
	                    // again.
	                    byte byteData = inputStream.readByte();

	                    // Example: bytes '1', '2', 0x1C start a 12-byte payload; the digits are
	                    // parsed from the buffer.
	                    if (byteData == SEPARATOR_BYTE) 
	                    {
	                        byte[] data = baos.toByteArray();
	                        int sizeOfPayload = StringUtils.parseDigits(data, data.length);
	                        byte[] payLoad = readPayload(sizeOfPayload);
	                        byte[] finalPayload = ProtocolRegistry.getInstance().getCodec(PayloadType.TEXT).apply(payLoad);
	                        worker.getCallback().onMessageReceived(finalPayload);
	                        baos.reset();
	                    } 
	                    else
	                    {
	                        baos.write(byteData);
	                    }
	                } catch (SocketTimeoutException e) {
	                } 
	            }
	        }
	    }
	    catch (Exception e)  {
			reportReceiveError(e, connection);			
		} 
	}

	/**
	 * Reads a payload of the given length, growing the buffer only as the bytes arrive
	 */
	private byte[] readPayload(int size) throws IOException
	{
		// A negative length is rejected before any buffer is allocated; a length of 0 skips the
		// loop and returns an empty array.
		if (size < 0) {
			throw new IOException("Invalid payload length: " + size);
		}
		// For a length of 20000 the chunk is 8192 bytes, so at least three reads are needed (8192,
		// 8192, 3616).
		byte[] chunk = new byte[Math.min(size, READ_CHUNK_SIZE)];
		ByteArrayOutputStream payload = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while (remaining > 0) {
			int count = Math.min(remaining, chunk.length);
			int read;
			try {
				read = inputStream.read(chunk, 0, count);
			} catch (SocketTimeoutException e) {
				// A timeout keeps the bytes already collected and retries for the rest.
				continue;
			}
			// A return of -1 means the stream ended mid-payload; the EOFException ends run's loop
			// as a receive failure.
			if (read < 0) {
				throw new EOFException();
			}
			payload.write(chunk, 0, read);
			remaining -= read;
		}
		return payload.toByteArray();
	}

	/**
	 * Reports a receive failure to the callback
	 * @param e
	 * @param connection 
	 */
	private void reportReceiveError(Exception e, Connection connection) 
	{
		ExceptionDetail detail = new ExceptionDetail("Exception while receiving the data: " + e.getMessage(), e);
		detail.putContext(ContextKind.CLASS_METHOD, "ReceiveTask/run()");
		detail.putContext(ContextKind.INSTANCE_VARS, worker);
		detail.putContext(ContextKind.lOCAL_VARS, connection);
		worker.getCallback().handleReceiveFailed(detail);
	}
}
