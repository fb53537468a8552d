package com.calbevel.workassure.ir.framework.message2;

import android.util.Log;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.comm.CommTask;
import com.calbevel.workassure.ir.comm.codec.PayloadType;
import com.calbevel.workassure.ir.framework.Constants;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.persistence2.NodePersistence;
import com.calbevel.workassure.ir.persistence2.PersistenceException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The Class PersistentMessageQueue is used for the business purpose Queue.
 * Every message added to this queue is also persisted to the media through
 * the NodePersistence.
 */
public final class PersistentMessageQueue implements MessageQueue {

    /**
     * Child value keys. persist() writes them and load() reads them, so stored data depends on
     * these exact strings.
     */
    private static final String TYPE_KEY = "type";

    private static final String DATA_KEY = "data";

    /** The rootNode to hold the data. */
    private TreeNode store;

    /** The queue to store the messages . */
    private ConcurrentLinkedQueue queue;

    /**
     * The hashmap of event to list of interested listeners, these are the
     * interested clients who should be informed when the queue changes.
     */
    private ConcurrentHashMap listeners;

    /** The storage. */
    private NodePersistence storage;

    private long sequence;

    /**
     * Instantiates a new persistent message queue.
     */
    public PersistentMessageQueue(String rootName)
            throws PersistenceException {
        queue = new ConcurrentLinkedQueue();
        listeners = new ConcurrentHashMap();
        // Ids continue from the current time in milliseconds, plus one per add: a start of 1000
        // gives "1001", then "1002". Reload order follows add order only while all ids have the
        // same digit count, because ids compare as strings.
        sequence = System.currentTimeMillis();
        ProtocolRegistry.getInstance();
        storage = ProtocolRegistry.getTaskQueue();
        // Runs last, so stored messages are queued before any add.
        load(rootName);
    }

    /**
     * Adds the listener.
     * 
     * @param event
     *            the event
     * @param listener
     *            the listener
     */
    @Override
    public final void addListener(QueueEvent event, CommTask listener) {
        List list = null;
        // Duplicates are not checked: a task registered twice is scheduled twice per event.
        if ((list = (List) listeners.get(event)) == null) {
            list = new ArrayList();
            list.add(listener);
            listeners.put(event, list);
        } else {
            list.add(listener);
        }
    }

    /**
     * Enqueue.
     * 
     * @param message
     *            the message
     * @return true, if successful
     * @throws PersistenceException
     *             if the message cannot be persisted
     * @throws UnsupportedEncodingException
     */
    @Override
    public final boolean add(Message message) throws PersistenceException, UnsupportedEncodingException {
        // The id is always assigned here. persist runs before the in-memory add, so a
        // PersistenceException leaves the queue unchanged, but sequence has already advanced.
        message.setId(Long.toString(++sequence));
        persist(message);
        queue.add(message);
        // Listeners are told only after the message is in the queue.
        notifyListeners(QueueEvent.ON_ADD);
        return true;
    }

    /**
     * Dequeue.
     * 
     * @return the message
     * @throws PersistenceException
     *             if the message cannot be removed from storage
     */
    @Override
    public final Message take() throws PersistenceException
    {
        // Storage removal comes before dequeueing, so if it throws, the message stays at the head.
        // An empty queue returns null and notifies no one.
        Message poppedMessage = (Message) queue.peek();
        if (poppedMessage != null)
        {
            removeFromStore(poppedMessage);
            poppedMessage = (Message) queue.remove();
            notifyListeners(QueueEvent.ON_REMOVE);
        }
        return poppedMessage;
    }

    /**
     * Top.
     * 
     * @return the message
     */
    @Override
    public final Message peek() {
        return (Message) queue.peek();
    }

    /**
     * Size.
     * 
     * @return the int
     */
    @Override
    public final int size() {
        return queue.size();
    }

    /**
     * To string.
     * 
     * @return the string
     */
    @Override
    public final String toString() {
        StringBuilder str = new StringBuilder();
        str.append(" PersistentMessageManager - [Queue Size = ").append(
                queue.size());
        return str.toString();
    }

    /**
     * Load the stored messages into the queue
     * 
     * @param rootName
     *            the root name to load
     * @throws PersistenceException
     *             if the storage cannot be read
     */
    private void load(String rootName) throws PersistenceException {

        store = storage.retrieve(rootName);

        // Nothing stored under this root: start with a fresh node and an empty queue.
        if (store == null) {
            store = new Node(rootName);
        } else {
            // The TreeSet orders messages by Message.compareTo (id strings) and drops any whose id
            // equals one already loaded.
            Set loadedMessages = new TreeSet();
            List messages = store.getChildren();
            Iterator messagesIter = messages.iterator();
            while (messagesIter.hasNext()) {
                TreeNode node = (TreeNode) messagesIter.next();
                // Every stored child needs both a type and a data value.
                String type = node.getValue(TYPE_KEY);

                // Any type other than BINARY loads as TEXT.
                PayloadType enumType = PayloadType.TEXT;

                if (type.equals(String.valueOf(PayloadType.BINARY))) {
                    enumType = PayloadType.BINARY;
                }

                String contents = node.getValue(DATA_KEY);
                // The node key is the id that add() assigned.
                String messageId = node.getKey();

                // Latin-1 turns the stored string back into exactly the bytes persist() encoded,
                // one char per byte.
                Message message = new Message(messageId,
                        contents.getBytes(Charset.forName(Constants.LATIN1_CHARSET)),
                        enumType);
                Log.i("Message object ", message.toString());
                loadedMessages.add(message);
            }

            Log.i("Set -- ", loadedMessages.toString());

            Iterator iter = loadedMessages.iterator();
            while (iter.hasNext()) {
                // Loaded messages keep their stored ids and are not persisted again.
                queue.add((Message) iter.next());
            }
        }
    }

    /**
     * Persist a message to storage.
     * 
     * @param message
     *            the message
     * @throws PersistenceException
     *             if the message cannot be saved
     * @throws UnsupportedEncodingException
     */
    private void persist(Message message) throws PersistenceException, UnsupportedEncodingException {
        // Keyed by the message id, which take() uses to find and remove the node.
        TreeNode messageNode = new Node(message.getId());

        // Latin-1 maps each byte to one char, so binary bodies are stored byte for byte.
        messageNode.setValue(DATA_KEY,
                new String(message.getBody(), Constants.LATIN1_CHARSET), false);

        // The enum's string form, which load() compares against
        // String.valueOf(PayloadType.BINARY).
        messageNode.setValue(TYPE_KEY,
                String.valueOf(message.getCompression()), false);

        store.addChild(messageNode);
        storage.save(messageNode);
    }

    /**
     * Removes a message from the store.
     * 
     * @param poppedMessage
     *            the message
     * @throws PersistenceException
     *             if the message cannot be removed
     */
    private void removeFromStore(Message poppedMessage)
            throws PersistenceException {
        // Storage removal needs the child node, so it must run before removeChild detaches it.
        storage.remove(store.getChild(poppedMessage.getId()));
        store.removeChild(poppedMessage.getId());
    }

    /**
     * Notify the listeners of the event
     * 
     * @param Event
     *            the event
     */
    private void notifyListeners(QueueEvent Event) {

        List interestedListeners = null;
        // Events with no registered listeners are ignored.
        if ((interestedListeners = (List) listeners.get(Event)) != null) {
            Iterator iter = interestedListeners.iterator();
            while (iter.hasNext()) {
                CommTask listener = (CommTask) iter.next();
                // Listeners are only rescheduled; no message is passed to them.
                listener.schedule();
            }
        }
    }

}
