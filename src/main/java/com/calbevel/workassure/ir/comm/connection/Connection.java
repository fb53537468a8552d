package com.calbevel.workassure.ir.comm.connection;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a connection to host.
 * 
 */
public interface Connection {

    /**
     * Closes the connection
     */
    void close();

    /**
     * Connects to the host.
     * 
     * @throws ConnectionException
     *             if connection fails
     */
    void connect() throws ConnectionException;

    /**
     * Returns the <code>InputStream</code> to read data from the host.
     */
    InputStream getInputStream();

    /**
     * Returns the <code>OutputStream</code> to send data to the host.
     */
    OutputStream getOutputStream();

    /**
     * Closes the <code>InputStream</code> if available.
     * 
     * @return <code>false</code> if closing failed, otherwise <code>true</code>
     */
    boolean closeInputStream();

    /**
     * Closes the <code>OutputStream</code> if available.
     * 
     * @return <code>false</code> if closing failed, otherwise <code>true</code>
     */
    boolean closeOutputStream();

    /**
     * Checks whether connection is established.
     */
    boolean isConnected();
}
