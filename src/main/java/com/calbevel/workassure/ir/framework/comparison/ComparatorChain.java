/*
 * Combines several Lookup comparators into one tie-breaking order. Each comparator is asked in the
 * order it was added, and the first non-zero result decides, with its sign flipped when that
 * comparator was added as reversed. The comparators list and the reversed BitSet are kept in step
 * by index, with bit n marking entry n. The first comparison locks the chain, after which
 * addComparator throws, so every comparator must be added before the chain is handed to a sort.
 */
package com.calbevel.workassure.ir.framework.comparison;

import com.calbevel.workassure.ir.framework.model.Lookup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ComparatorChain implements Serializable, Comparator {

	private static final long serialVersionUID = -721644942746081630L;
	/**
	 * Entries are cast to Comparator on use, and an entry's position in this list is its index
	 * into reversed.
	 */
	protected List comparators = null;
	protected BitSet reversed = null;
	/**
	 * Set by the first compare call and never cleared; once true, the ordering is fixed.
	 */
	protected boolean locked = false;
	
	@Override
	public final int compare(final Object obj1, final Object obj2) {
		
		Lookup inputLookup1 = (Lookup) obj1;
		Lookup inputLookup2 = (Lookup) obj2;
		int retval = 0;
		
		// An empty chain is rejected here, on first use, and not when it is built.
		if (!this.locked) {
            if (this.comparators.size() == 0) {
            	throw new UnsupportedOperationException("ComparatorChains must contain at least one Comparator");
            }
            this.locked = true;
        }
		
		int comparatorIndex = 0;
		Comparator comparator=null;
		for (Iterator logic = this.comparators.iterator(); logic.hasNext(); 
		++comparatorIndex) {
			comparator = (Comparator) logic.next();
			retval = comparator.compare(inputLookup1, inputLookup2);
			if (retval != 0) {
                // The reversed bit is read by position; for example, a chain of [date,
                // name-reversed] that ties on date and gets 5 from name returns -5.
                if (this.reversed.get(comparatorIndex)) {
                    // Negating Integer.MIN_VALUE overflows back to itself, so that one value is
                    // mapped to Integer.MAX_VALUE to keep the flipped sign.
                    if (Integer.MIN_VALUE == retval) {
                        retval = Integer.MAX_VALUE;
                    } else {
                        retval *= -1;
                    }
                }
                return retval;
            }

        }
		
        // Reached only when every comparator returned 0, so the pair is equal.
        return retval;
	}
	
	private ComparatorChain(Comparator comparator, boolean reverse) {
        this.comparators = new ArrayList();
        this.comparators.add(comparator);
        this.reversed = new BitSet(1);
        if (reverse) this.reversed.set(0);
    }

    private ComparatorChain(List comparators, BitSet reversed) {
        this.comparators = comparators;
        this.reversed = reversed;
    }

	public ComparatorChain() {
		// A new BitSet has all bits clear, so comparators added without reverse read as ascending.
		this(new ArrayList(), new BitSet());
	}
	
	public final void addComparator(Comparator comparator, boolean reverse) {
        this.checkNotLocked();
        this.comparators.add(comparator);
        // The bit index is the new entry's position, size minus one; when reverse is false the bit
        // is left as it is.
        if (reverse) this.reversed.set(this.comparators.size() - 1);
    }
	
	/**
	 * Unlike addComparator, this clears the bit when reverse is false, since the slot may have
	 * held a reversed comparator.
	 */
	private void setComparator(int index, Comparator comparator, boolean reverse) {
        this.checkNotLocked();
        this.comparators.set(index, comparator);
        if (reverse) {
            this.reversed.set(index);
        } else {
            this.reversed.clear(index);
        }
    }
	
	private int size() {
        return this.comparators.size();
    }

	private boolean isLocked() {
        return locked;
    }
	
	private void checkNotLocked() {
        if (this.locked) throw new UnsupportedOperationException("Comparator ordering cannot be changed after the first comparison is performed");
    }

    private void checkNotEmpty() {
        if (this.comparators.size() == 0) throw new UnsupportedOperationException("ComparatorChains must contain at least one Comparator");
    }
    
    private int compareItems(Lookup inputLookup1, Lookup inputLookup2) {

        if (!this.locked) {
            if (this.comparators.size() == 0) throw new UnsupportedOperationException("ComparatorChains must contain at least one Comparator");
            this.locked = true;
        }

        int intRetval = 0;
        int comparatorIndex = 0;
        Comparator comparator;
        for (Iterator comparators = this.comparators.iterator(); comparators.hasNext(); ++comparatorIndex) {
            comparator = (Comparator)comparators.next();
            intRetval = comparator.compare(inputLookup1, inputLookup2);
            if (intRetval != 0) {
                if (this.reversed.get(comparatorIndex))
                    if (Integer.MIN_VALUE == intRetval) 
                    		intRetval = Integer.MAX_VALUE; 
                    else 
                    		intRetval *= -1;
                return intRetval;
            }
        }
        return intRetval;
    }

	@Override
	public final int hashCode() {
        int hash = 0;
        // XOR of the list and BitSet hashes, matching equals, which compares the same two fields.
        if (this.comparators != null) hash ^= this.comparators.hashCode();
        if (this.reversed != null) hash ^= this.reversed.hashCode();
        return hash;
    }

    @Override
    public final boolean equals(final Object obj) {
        boolean blnRetval = true;
        if (this == obj) {
            blnRetval = true;; 
        } else if (null == obj) {
        	blnRetval = false;
        } else if (obj.getClass().equals(this.getClass())) {
            ComparatorChain chain = (ComparatorChain)obj;
            blnRetval = (null == this.reversed ? chain.reversed == null : this.reversed.equals(chain.reversed)) && (null == this.comparators ? chain.comparators == null : this.comparators.equals(chain.comparators));
        } else {
        	blnRetval = false;
        }
        return blnRetval;
    }

}
