package com.calbevel.workassure.ir.comm.connection.socket;

import android.os.Build;

import com.calbevel.workassure.ir.comm.connection.Connection;
import com.calbevel.workassure.ir.comm.connection.ConnectionFactory;

/**
 * Factory to provide Socket Connection with the Host.
 * 
 */
public enum SocketConnectionFactory implements ConnectionFactory {

    INSTANCE;

    @Override
    public Connection create() {
        // Each call yields a new, unconnected instance; the configuration is read only when
        // connect() runs.
        SocketConnection socketConnection =  new SocketConnection();
        // on API level 8 or lower, the read timeout is limited to 2 seconds.
        if(Build.VERSION.SDK_INT <= 8 ) {
            socketConnection.applyLegacyTimeout();
        }
        
        return socketConnection;
    }
}
