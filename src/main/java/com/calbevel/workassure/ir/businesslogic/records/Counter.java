/*
 * Holds a start value fixed at construction and a separate count that starts at zero, goes up by
 * one per increment and returns to zero on reset.
 */
package com.calbevel.workassure.ir.businesslogic.records;

final class Counter
{
    private int startValue;
    private int count;
    
    public Counter(int startVal)
    {
        startValue = startVal;
    }
    
    public final int getStartValue() { return startValue; }
    public final int getCount() { return count; }
    
    public final void increment() { count++; }
    public final void reset() { count = 0; }
}
