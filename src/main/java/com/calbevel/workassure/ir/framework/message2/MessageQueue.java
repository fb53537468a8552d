package com.calbevel.workassure.ir.framework.message2;

import com.calbevel.workassure.ir.comm.CommTask;
import com.calbevel.workassure.ir.persistence2.PersistenceException;

import java.io.UnsupportedEncodingException;

/**
 * The Interface MessageQueue. This interface is used to represent a Message Queue.
 */
public interface MessageQueue {
    /**
     * Adds a message to the queue.
     * 
     * @param message
     *            a Message value
     * @return a boolean value
     * @exception PersistenceException
     *                if an error occurs
     * @throws UnsupportedEncodingException
     */
    public boolean add(Message message) throws PersistenceException, UnsupportedEncodingException;

    /**
     * Removes and returns the head of the queue.
     * 
     * @return a Message value
     * @exception PersistenceException
     *                if an error occurs
     */
    public Message take() throws PersistenceException;

    /**
     * Returns the head of the queue without removing it.
     * 
     * @return a Message value
     */
    public Message peek();

    /**
     * Returns the number of messages in the queue.
     * 
     * @return an int value
     */
    public int size();

    /**
     * Registers a listener for a queue event.
     * 
     * @param queueEvent
     *            a QueueEvent value
     * @param commTask
     *            a CommTask value
     */
    public void addListener(QueueEvent queueEvent, CommTask commTask);
}
