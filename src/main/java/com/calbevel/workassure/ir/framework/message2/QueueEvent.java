package com.calbevel.workassure.ir.framework.message2;

/*
 * The events that can be raised by the queue
 */
public enum QueueEvent {
    /**
     * Keys of the queue's listener map: add raises ON_ADD and take raises ON_REMOVE.
     */
    ON_ADD, ON_REMOVE;


}
