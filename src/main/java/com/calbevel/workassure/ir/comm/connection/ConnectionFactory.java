package com.calbevel.workassure.ir.comm.connection;

/**
 * Factory to create a {@link Connection}.
 * 
 */
public interface ConnectionFactory {

    /**
     * Creates a {@link Connection}.
     * 
     * @return A Connection @see {@link Connection}
     */
    Connection create();
}
