/*
 * Declares a single function that maps one byte array to another.
 */
package com.calbevel.workassure.ir.comm.codec;

public interface Transform {
    byte[] apply(byte[] b);
}
