/*
 * Printer whose output methods return without doing anything; getModelCode returns the fixed value
 * 40.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import android.graphics.Bitmap;

import com.calbevel.workassure.ir.printer.Printer;

/**
 * Output sink that discards everything written to it.
 */
final class NullOutputSink implements Printer {
    private NullOutputSink() {
    }

    /**
     * Package-level entry point that delegates to the private no-argument constructor.
     */
    NullOutputSink(byte unused) {
        this();
    }

    @Override
    public final void printText(String text) {
    }

    @Override
    public final void printBitmap(Bitmap bitmap) {
    }

    @Override
    public final void print(ExceptionTask element) {
    }

    @Override
    public final void sendBytes(byte[] data) {
    }

    @Override
    public final int getModelCode() {
        return 40;
    }
}
