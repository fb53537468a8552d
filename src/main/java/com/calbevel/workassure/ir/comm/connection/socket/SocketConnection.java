/*
 * Keeps one TCP socket to the host whose address and port are read from PropertiesHolder each time
 * connect() runs. connect() first calls close(), which releases the cached streams and the socket,
 * then opens a new socket with the configured read timeout. getInputStream() and getOutputStream()
 * then lazily take the socket's streams and cache them. Connect failures are wrapped in
 * ConnectionException, while stream and close failures are logged and reported through null or
 * false returns.
 */
package com.calbevel.workassure.ir.comm.connection.socket;

import com.calbevel.workassure.ir.comm.connection.Connection;
import com.calbevel.workassure.ir.comm.connection.ConnectionException;
import com.calbevel.workassure.ir.framework.PropertiesHolder;
import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.model.ContextKind;
import com.calbevel.workassure.ir.framework.model.ExceptionDetail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Socket Connection with the Host.
 * 
 */
public final class SocketConnection implements Connection {

    /** Logger */
    private static final Logger logger = Logger.getRoot();

    private Socket socket;
    private String ipAddress;
    /**
     * Read timeout in milliseconds passed to setSoTimeout; 0 means reads block without limit, and
     * applyLegacyTimeout changes it to 2000.
     */
    private int timeout = 0;
    private int port;
    /**
     * Set true only after a socket is created and configured, and cleared at the start of close(),
     * so it reflects the last connect attempt.
     */
    private boolean connected = false;
    /**
     * Streams are cached by the getters and cleared by the close methods, so after a reconnect the
     * getters fetch the new socket's streams.
     */
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * Called on every connect, so changed properties take effect on the next reconnect; a missing
     * or non-numeric port makes parseInt throw, and connect wraps that error.
     */
    private void loadConfig() {
        PropertiesHolder config = PropertiesHolder.INSTANCE;
        this.ipAddress = config.getProperties().getProperty(
                "PrimaryDestAddr");
        this.port = Integer.parseInt(config.getProperties().getProperty(
                "PrimaryDestPort"));
    }

    /**
     * Affects only sockets created afterwards, because the timeout is applied inside connect();
     * calling it after connecting leaves the current socket unchanged.
     */
    public void applyLegacyTimeout() {
        this.timeout = 2000;
    }

    @Override
    public void connect() throws ConnectionException {
        try {
            // Releasing any earlier socket and its cached streams first lets connect() be called
            // repeatedly to reconnect.
            close();
            loadConfig();
            // getByName accepts a host name or a literal IP address; trim removes surrounding
            // whitespace from the property value.
            InetAddress inetAdress = InetAddress.getByName(ipAddress.trim());
            socket = new Socket(inetAdress, port);
            socket.setSoTimeout(timeout);
            connected = true;
        } catch (Exception e) {
            ExceptionDetail expDetail = new ExceptionDetail(
                    "Exception during Socket connection: " + e.getMessage(), e);
            expDetail
                    .putContext(ContextKind.CLASS_METHOD, "SocketConnection/Connect()");
            expDetail.putContext(ContextKind.INSTANCE_VARS, "Connection="
                    + socket + ",ConnectionStatus=" + connected + ",IpAddress="
                    + ipAddress + ",Port=" + port);
            ConnectionException ex = new ConnectionException(expDetail
                    .toString(), e);
            throw ex;
        }
    }

    @Override
    public void close() {
        try {
            // Cleared before anything can fail, so isConnected() reports false even when closing
            // throws.
            connected = false;
            closeInputStream();
            closeOutputStream();
            socket.close();
        } catch (Exception e) {
            ExceptionDetail expDetail = new ExceptionDetail(
                    "Exception while closing connection: " + e.getMessage(), e);
            expDetail.putContext(ContextKind.CLASS_METHOD,
                    "SocketConnection/close()");
            expDetail.putContext(ContextKind.INSTANCE_VARS, "Connection="
                    + socket + ",ConnectionStatus=" + connected + ",IpAddress="
                    + ipAddress + ",Port=" + port);
            logger.error(expDetail.toString());
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        return "SocketConnection [_IpAddress=" + ipAddress + ", _Port=" + port
                + ", _ConnStatus=" + connected + "]";
    }

    @Override
    public InputStream getInputStream() {
        // The stream is fetched once and then reused; on failure the error is logged and null is
        // returned, leaving the field unset so a later call tries again.
        if (inputStream == null) {
            try {
                inputStream = socket.getInputStream();
            } catch (Exception e) {
                ExceptionDetail expDetail = new ExceptionDetail(
                        "IOException while opening the InputStream: "
                                + e.getMessage(), e);
                expDetail.putContext(ContextKind.CLASS_METHOD,
                        "SocketConnection/OpenInputStream()");
                expDetail.putContext(ContextKind.INSTANCE_VARS, "Connection="
                        + socket + ",IpAddress=" + ipAddress + ",Port=" + port);
                logger.error(expDetail.toString());
            }
        }
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        // Same caching and null-on-failure behaviour as getInputStream().
        if (outputStream == null) {
            try {
                outputStream = socket.getOutputStream();
            } catch (Exception e) {
                ExceptionDetail expDetail = new ExceptionDetail(
                        "IOException while opening the Outputstream: "
                                + e.getMessage(), e);
                expDetail.putContext(ContextKind.CLASS_METHOD,
                        "SocketConnection/OpenOutputStream()");
                expDetail.putContext(ContextKind.INSTANCE_VARS, "Connection="
                        + socket + ",IpAddress=" + ipAddress + ",Port=" + port);
                logger.error(expDetail.toString());
            }
        }
        return outputStream;
    }

    private void setSocket(Socket socket) {
        this.socket = socket;
    }

    @Override
    public boolean closeInputStream() {
        // Having nothing to close counts as success; the field is nulled only when close succeeds.
        boolean status = true;
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (Exception e) {
                status = false;
                ExceptionDetail expDetail = new ExceptionDetail(
                        "IOException while closing the InputStream: "
                                + e.getMessage(), e);
                expDetail.putContext(ContextKind.CLASS_METHOD,
                        "SocketConnection/CloseInputStream()");
                expDetail.putContext(ContextKind.INSTANCE_VARS, "Connection="
                        + socket + ",IpAddress=" + ipAddress + ",Port=" + port);
                logger.error(expDetail.toString());
            }
        }
        return status;
    }

    @Override
    public boolean closeOutputStream() {
        // Mirrors closeInputStream(): true when no stream is cached, false and logged when close
        // throws.
        boolean status = true;
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (Exception e) {
                status = false;
                ExceptionDetail expDetail = new ExceptionDetail(
                        "IOException while closing the Outputstream: "
                                + e.getMessage(), e);
                expDetail.putContext(ContextKind.CLASS_METHOD,
                        "SocketConnection/CloseOutputStream()");
                expDetail.putContext(ContextKind.INSTANCE_VARS, "Connection="
                        + socket + ",IpAddress=" + ipAddress + ",Port=" + port);
                logger.error(expDetail.toString());
            }
        }
        return status;
    }
}
