/*
 * Declares a byte-array encode step and two binary-digit string constants.
 */
package com.calbevel.workassure.ir.comm.codec;

public interface Codec {
    String PATTERN_ONE = "11100000";
    String PATTERN_TWO = "01010111";
    byte[] encode(byte[] data);
}
