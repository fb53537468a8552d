package com.calbevel.workassure.ir.businesslogic.records;

import android.graphics.Bitmap;

import com.calbevel.workassure.ir.output.OutputSink;

/**
 * Output sink that discards everything written to it.
 */
final class NullOutputSink implements OutputSink {
    private NullOutputSink() {
    }

    /**
     * The byte argument is ignored; it only makes the private constructor reachable within the
     * package.
     */
    NullOutputSink(byte unused) {
        this();
    }

    @Override
    public final void writeText(String text) {
    }

    @Override
    public final void writeBitmap(Bitmap bitmap) {
    }

    @Override
    public final void writeElement(OutputElement element) {
    }

    @Override
    public final void writeBytes(byte[] data) {
    }

    /**
     * This reports a fixed 40 columns even though all output is discarded, so layout code sized
     * from this sink wraps at 40.
     */
    @Override
    public final int getLineWidth() {
        return 40;
    }
}
