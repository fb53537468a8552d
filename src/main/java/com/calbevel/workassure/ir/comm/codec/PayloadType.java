/*
 * Two payload kinds; BINARY makes SenderTask Base64-decode the body tail.
 */
package com.calbevel.workassure.ir.comm.codec;

public enum PayloadType {
    TEXT, BINARY
}
