/*
 * Lookup entry whose key and value are both the constructor text, plus a counter that callers
 * raise with increment and clear with resetCount.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Lookup;

final class CountedText implements Lookup {
    private int count;
    private String text;

    public CountedText(String text) {
        this.text = text;
    }

    public final int getCount() {
        return this.count;
    }

    public final void resetCount() {
        this.count = 0;
    }

    public final void increment() {
        this.count++;
    }

    /**
     * The requested key is ignored, so any lookup returns the same text as getKey.
     */
    @Override
    public final String getValue(String key) {
        return this.text;
    }

    @Override
    public final String getKey() {
        return this.text;
    }
}
