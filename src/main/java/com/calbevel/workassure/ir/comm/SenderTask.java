/*
 * Sends queued Messages over the context's Connection as length-prefixed frames, one message per
 * run. enqueue adds to a concurrent queue, schedule posts the task on the context's handler with
 * zero delay, and run takes the head message, builds its frame and writes it to the connection's
 * output stream. A frame is the decimal length of the encoded payload, a type byte ('A' or 'B'),
 * the 0x1c separator, then the cipher-encoded payload, which is a 'D' or 'A' header carrying the
 * transaction id followed by the body. The head leaves the queue after each attempt, sent or
 * failed, and a missing connection or stream empties the whole queue.
 */
package com.calbevel.workassure.ir.comm;

import android.util.Base64;
import android.util.Log;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.comm.codec.PayloadType;
import com.calbevel.workassure.ir.comm.task.TaskContext;
import com.calbevel.workassure.ir.comm.connection.Connection;
import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.message2.Message;
import com.calbevel.workassure.ir.framework.model.ContextKind;
import com.calbevel.workassure.ir.framework.model.ExceptionDetail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

final class SenderTask extends CommTask {
    /**
     * Holds Message objects, cast back on peek; the queue is thread-safe and non-blocking, and add
     * rejects null with NullPointerException.
     */
    private ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    protected TaskContext context;

    SenderTask(TaskContext context) {
        this.context = context;
    }

    @Override
    public final void cancel() {
        context.getHandler().onMessage(this);
    }

    @Override
    public final void schedule() {
        // Posts with zero delay.
        context.getHandler().onMessageDelayed(this, 0);
    }

    /**
     * Only queues the message: a run sends just the head, so two enqueued messages need two runs.
     */
    final void enqueue(Message message) {
        queue.add(message);
    }

    @Override
    public final void run() {
        Log.i("SenderTask.run", "...");
        // peek rather than poll: the message stays at the head until the finally block removes it,
        // after the attempt whether it succeeded or not.
        Message message = (Message) this.queue.peek();
        if (message != null) {
            Connection conn = context.getConnection();
            // With no connection every queued message is dropped and no callback is told; a null
            // output stream below does the same.
            if (conn == null) {
                this.queue.clear();
            } else {
                OutputStream outputStream = conn.getOutputStream();

                if (outputStream == null) {
                    this.queue.clear();
                } else {
                    try {
                        Log.e("IR-Comm", Thread.currentThread().getName() + ":SenderTask: Sending...");
                        byte[] body = message.getBody();
                        String transId = message.getId();
                        // Starts as the same value as ACK_TYPE; only a BINARY payload switches it
                        // to BINARY_TYPE.
                        byte parcelType = '\u0041';
                        PayloadType compression = message.getCompression();

                        // A binary body carries Base64 text after the record separator; decode it to
                        // byte[] and substitute the decoded byte[] in the message body
                        if (compression == com.calbevel.workassure.ir.comm.codec.PayloadType.BINARY) {
                            parcelType = BINARY_TYPE;
                            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                            // Bytes up to and including the first 0x1e are kept as they are and
                            // only the bytes after it are decoded. With no separator the body goes
                            // out unchanged. For body h,0x1e,"aGk=" (6 bytes) the prefix h,0x1e is
                            // kept and the tail decodes to "hi", giving 4 bytes.
                            int rsStartIndex = indexOfRecordSeparator(body);
                            if (rsStartIndex >= 0) {
                                byteOutputStream.write(body, 0, rsStartIndex + 1);
                                rsStartIndex += 1;
                                if (rsStartIndex < body.length && rsStartIndex > 0) {
                                    int newLength = body.length - rsStartIndex;
                                    if (newLength > 0) {
                                        byte[] encodedBody = new byte[newLength];
                                        System.arraycopy(body, rsStartIndex, encodedBody, 0, newLength);

                                        try {
                                            // ISO-8859-1 maps each byte to one char, so the Base64
                                            // text reaches the decoder byte for byte. Invalid
                                            // Base64 makes decode throw IllegalArgumentException,
                                            // which ends in the handleSendFailure call below.
                                            String encodedBodyStr = new String(encodedBody, "ISO-8859-1");
                                            byte[] decodedBody = Base64.decode(encodedBodyStr, Base64.DEFAULT);
                                            byteOutputStream.write(decodedBody);
                                        } catch (java.io.IOException e) {
                                            // Reached only through the checked exceptions of the
                                            // String constructor or write; the message is still
                                            // sent with whatever the stream already holds.
                                            Logger.getRoot().errorWithCause("SenderTask: Failed to write to ByteArrayOutputStream", e);
                                        }
                                    }
                                }

                                body = byteOutputStream.toByteArray();
                            }
                        }

                        byte[] firstPart;
                        // A persistent message gets a 'D' header ending in the 0x1c separator, any
                        // other an 'A' header with no separator; for transId "42" that is
                        // D,4,2,0x1c or A,4,2, in the platform default charset.
                        if (message.isPersistent()) {
                            firstPart = String.format("D%s%c", transId, Byte.valueOf(FILE_SEPARATOR)).getBytes();
                        } else {
                            firstPart = String.format("A%s", transId).getBytes();
                        }

                        Log.e("IR-Comm", Thread.currentThread().getName() + ":SenderTask: Sending " + (message.isPersistent() ? "DATA" : "ACK"));
                        byte[] msgWithHeader = new byte[body.length + firstPart.length];
                        System.arraycopy(firstPart, 0, msgWithHeader, 0, firstPart.length);
                        System.arraycopy(body, 0, msgWithHeader, firstPart.length, body.length);
                        // The cipher picked by the payload type encodes header and body together,
                        // so the length sent ahead of the frame has to be taken from this encoded
                        // array and not from the raw parts.
                        msgWithHeader = ProtocolRegistry.getInstance().getCipher(compression).encode(msgWithHeader);

                        byte[] postMsg = new byte[]{parcelType, FILE_SEPARATOR};
                        // Holds the encoded length as decimal text: a 123-byte encoded payload
                        // gives the three bytes '1','2','3'.
                        byte[] recSep = Integer.toString(msgWithHeader.length).getBytes();
                        // Only sizes the buffer; for 123 encoded bytes the frame is 3 + 2 + 123 =
                        // 128 bytes.
                        int msgLengthWithFooter = msgWithHeader.length + recSep.length + postMsg.length;

                        // The frame is built in memory first, so length, type bytes and payload
                        // reach the connection's stream in a single write call.
                        ByteArrayOutputStream finalOutputStream = new ByteArrayOutputStream(msgLengthWithFooter);
                        finalOutputStream.write(recSep);
                        finalOutputStream.write(postMsg);
                        finalOutputStream.write(msgWithHeader);
                        outputStream.write(finalOutputStream.toByteArray());
                        finalOutputStream.flush();
                        outputStream.flush();
                        Log.e("IR-Comm", Thread.currentThread().getName() + ":SenderTask: Sent TransId: " + transId);
                    } catch (IllegalArgumentException e) {
                        ExceptionDetail exceptionDetail = new ExceptionDetail("Illegal Argument Exception while sending the message: " + e.getMessage(), e);
                        exceptionDetail.putContext(ContextKind.CLASS_METHOD, "SenderTask/run()");
                        exceptionDetail.putContext(ContextKind.INSTANCE_VARS, context);
                        exceptionDetail.putContext(ContextKind.PARAMETERS, message);
                        exceptionDetail.putContext(ContextKind.lOCAL_VARS, conn);
                        this.context.getCallback().handleSendFailure(exceptionDetail, true);
                    } catch (Exception e) {
                        ExceptionDetail exceptionDetail = new ExceptionDetail("Exception while sending the message: " + e.getMessage(), e);
                        exceptionDetail.putContext(ContextKind.CLASS_METHOD, "SenderTask/run()");
                        exceptionDetail.putContext(ContextKind.INSTANCE_VARS, context);
                        exceptionDetail.putContext(ContextKind.PARAMETERS, message);
                        exceptionDetail.putContext(ContextKind.lOCAL_VARS, conn);
                        this.context.getCallback().onSendFailed(exceptionDetail);
                    } finally {
                        // Dropping the head after a failure means a failed message is not resent
                        // from this queue; the isEmpty check stops remove from throwing
                        // NoSuchElementException on an empty queue.
                        if (!this.queue.isEmpty()) {
                            this.queue.remove();
                        }

                    }
                }
            }
        }
    }

    // Sends the message at the head of the queue, same as run()
    private void sendNext() {
        Log.i("SenderTask.run", "...");
        Message message = (Message) this.queue.peek();
        if (message != null) {
            Connection conn = context.getConnection();
            if (conn == null) {
                this.queue.clear();
            } else {
                OutputStream outputStream = conn.getOutputStream();

                if (outputStream == null) {
                    this.queue.clear();
                } else {
                    try {
                        Log.e("IR-Comm", Thread.currentThread().getName() + ":SenderTask: Sending...");
                        byte[] body = message.getBody();
                        String transId = message.getId();
                        byte parcelType = '\u0041';
                        PayloadType compression = message.getCompression();

                        // Decode body if binary
                        if (compression == PayloadType.BINARY) {
                            parcelType = BINARY_TYPE;
                            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                            int rsStartIndex = indexOfRecordSeparator(body);
                            if (rsStartIndex >= 0) {
                                byteOutputStream.write(body, 0, rsStartIndex + 1);
                                rsStartIndex += 1;
                                if (rsStartIndex < body.length && rsStartIndex > 0) {
                                    int newLength = body.length - rsStartIndex;
                                    if (newLength > 0) {
                                        byte[] encodedBody = new byte[newLength];
                                        System.arraycopy(body, rsStartIndex, encodedBody, 0, newLength);
                                        try {
                                            String encodedBodyStr = new String(encodedBody, "ISO-8859-1");
                                            byte[] decodedBody = Base64.decode(encodedBodyStr, Base64.DEFAULT);
                                            byteOutputStream.write(decodedBody);
                                        } catch (java.io.IOException e) {
                                            Logger.getRoot().errorWithCause("SenderTask: Failed to write to ByteArrayOutputStream", e);
                                        }
                                    }
                                }
                                body = byteOutputStream.toByteArray();
                            }
                        }

                        byte[] firstPart;
                        if (message.isPersistent()) {
                            firstPart = String.format("D%s%c", transId, Byte.valueOf(FILE_SEPARATOR)).getBytes();
                        } else {
                            firstPart = String.format("A%s", transId).getBytes();
                        }

                        Log.e("IR-Comm", Thread.currentThread().getName() + ":SenderTask: Sending " + (message.isPersistent() ? "DATA" : "ACK"));
                        byte[] msgWithHeader = new byte[body.length + firstPart.length];
                        System.arraycopy(firstPart, 0, msgWithHeader, 0, firstPart.length);
                        System.arraycopy(body, 0, msgWithHeader, firstPart.length, body.length);
                        msgWithHeader = ProtocolRegistry.getInstance().getCipher(compression).encode(msgWithHeader);

                        byte[] postMsg = new byte[]{parcelType, FILE_SEPARATOR};
                        byte[] recSep = Integer.toString(msgWithHeader.length).getBytes();
                        int msgLengthWithFooter = msgWithHeader.length + recSep.length + postMsg.length;

                        ByteArrayOutputStream finalOutputStream = new ByteArrayOutputStream(msgLengthWithFooter);
                        finalOutputStream.write(recSep);
                        finalOutputStream.write(postMsg);
                        finalOutputStream.write(msgWithHeader);
                        outputStream.write(finalOutputStream.toByteArray());
                        finalOutputStream.flush();
                        outputStream.flush();
                        Log.e("IR-Comm", Thread.currentThread().getName() + ":SenderTask: Sent TransId: " + transId);
                    } catch (IllegalArgumentException e) {
                        ExceptionDetail exceptionDetail = new ExceptionDetail("Illegal Argument Exception while sending the message: " + e.getMessage(), e);
                        // Records the same method name as run, so a failure detail does not show
                        // which of the two produced it.
                        exceptionDetail.putContext(ContextKind.CLASS_METHOD, "SenderTask/run()");
                        exceptionDetail.putContext(ContextKind.INSTANCE_VARS, context);
                        exceptionDetail.putContext(ContextKind.PARAMETERS, message);
                        exceptionDetail.putContext(ContextKind.lOCAL_VARS, conn);
                        this.context.getCallback().handleSendFailure(exceptionDetail, true);
                    } catch (Exception e) {
                        ExceptionDetail exceptionDetail = new ExceptionDetail("Exception while sending the message: " + e.getMessage(), e);
                        exceptionDetail.putContext(ContextKind.CLASS_METHOD, "SenderTask/run()");
                        exceptionDetail.putContext(ContextKind.INSTANCE_VARS, context);
                        exceptionDetail.putContext(ContextKind.PARAMETERS, message);
                        exceptionDetail.putContext(ContextKind.lOCAL_VARS, conn);
                        this.context.getCallback().onSendFailed(exceptionDetail);
                    } finally {
                        if (!this.queue.isEmpty()) {
                            this.queue.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies run's 0x1e split to a body alone: it keeps the prefix through the first separator
     * and Base64-decodes the tail. It returns the input array itself when there is no separator,
     * and invalid Base64 passes an IllegalArgumentException to the caller.
     */
    private static byte[] decodeBody(byte[] body) {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        int rsStartIndex = indexOfRecordSeparator(body);
        if (rsStartIndex >= 0) {
            byteOutputStream.write(body, 0, rsStartIndex + 1);
            rsStartIndex += 1;
            if (rsStartIndex < body.length && rsStartIndex > 0) {
                int newLength = body.length - rsStartIndex;
                if (newLength > 0) {
                    byte[] encodedBody = new byte[newLength];
                    System.arraycopy(body, rsStartIndex, encodedBody, 0, newLength);

                    try {
                        String encodedBodyStr = new String(encodedBody, "ISO-8859-1");
                        byte[] decodedBody = Base64.decode(encodedBodyStr, Base64.DEFAULT);
                        byteOutputStream.write(decodedBody);
                    } catch (java.io.IOException e) {
                        Logger.getRoot().errorWithCause("SenderTask: Failed to write to ByteArrayOutputStream", e);
                    }
                }
            }

            body = byteOutputStream.toByteArray();
        }
        return body;
    }

    /**
     * Expects rsStartIndex to point just past the separator; it decodes from there to the end and
     * appends the result, writing nothing when the index equals body.length.
     */
    private static void writeDecodedTail(ByteArrayOutputStream byteOutputStream, byte[] body, int rsStartIndex) {
        int newLength = body.length - rsStartIndex;
        if (newLength > 0) {
            byte[] encodedBody = new byte[newLength];
            System.arraycopy(body, rsStartIndex, encodedBody, 0, newLength);

            try {
                String encodedBodyStr = new String(encodedBody, "ISO-8859-1");
                byte[] decodedBody = Base64.decode(encodedBodyStr, Base64.DEFAULT);
                byteOutputStream.write(decodedBody);
            } catch (java.io.IOException e) {
                Logger.getRoot().errorWithCause("SenderTask: Failed to write to ByteArrayOutputStream", e);
            }
        }
    }

    /**
     * Scans forward for the first 0x1e byte and returns its index, or -1 for an empty body or one
     * without it; {0x41,0x1e,0x42} gives 1.
     */
    private static int indexOfRecordSeparator(byte[] body) {
        int i = 0;
        while (true) {
            if (i >= body.length) {
                i = -1;
                break;
            } else if (body[i] == RECORD_SEPARATOR) {
                break;
            } else {
                i += 1;
            }
        }
        return i;
    }

    /**
     * ASCII record separator; in a binary body it ends the prefix that is kept and starts the
     * Base64 tail.
     */
    private static final char RECORD_SEPARATOR = '\u001e';
    /**
     * ASCII file separator; it follows the type byte in every frame and ends the 'D' header.
     */
    private static final byte FILE_SEPARATOR = '\u001c';
    private static final char ACK_TYPE = 'A';
    /**
     * Type byte for frames whose body tail was Base64-decoded before encoding.
     */
    private static final char BINARY_TYPE = 'B';
}
