/*
 * Carries a message body, its payload type and an optional id; the queue assigns ids through the
 * package-private setId. Messages are persistent unless built with the four-argument constructor.
 */
package com.calbevel.workassure.ir.framework.message2;

import com.calbevel.workassure.ir.comm.codec.PayloadType;

/**
 * The Message class represents a Message for the Framework to process.
 */
public final class Message implements Comparable {

    private String messageId;

    private byte[] body;

    private PayloadType compression;

    private boolean persistent = true;

    /**
     * Compare to.
     * 
     * @param obj
     *            the obj
     * 
     * @return the int
     * 
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public final int compareTo(Object obj) {

        Message otherMessage = (Message) obj;
        // Ids compare as strings, so "10" sorts before "9" because '1' precedes '9'; a message
        // with a null id always compares as smaller. A TreeSet using this ordering keeps only one
        // message per id.
        return messageId != null ? messageId.compareTo( otherMessage.messageId )
                : -1;
    }

    public Message(byte[] body, PayloadType compression) {
        this.body = body;
        this.compression = compression;
    }

    public Message(String messageId, byte[] body, PayloadType compression) {
        this( body, compression );
        this.messageId = messageId;
    }

    public Message(String messageId, byte[] body, PayloadType compression,
                   byte flag) {
        this( messageId, body, compression );
        // Any flag value marks the message as not persistent; only which constructor is called
        // matters.
        this.persistent = false;
    }

    private void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public final boolean isPersistent() {
        return this.persistent;
    }

    final void setId(String messageID) {
        this.messageId = messageID;
    }

    public final byte[] getBody() {
        return this.body;
    }

    public final String getId() {
        return this.messageId;
    }

    public final PayloadType getCompression() {
        return this.compression;
    }

    @Override
    public final String toString() {

        StringBuilder s = new StringBuilder();
        // The body is left out, so the string form shows only the id and payload type.
        s.append( "Message = [ _Id = " ).append( messageId ).append(
                ", CompressionType = " ).append( compression.toString() );

        return s.toString();
    }

    private int compareIds(Message that) {
        return messageId != null ? messageId.compareTo( that.messageId ) : -1;
    }
}
