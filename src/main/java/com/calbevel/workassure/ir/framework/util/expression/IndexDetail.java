/*
 * Result of an operator search: where the match starts and how many characters it spans. Index -1
 * with length 0 means not found.
 */
package com.calbevel.workassure.ir.framework.util.expression;

final class IndexDetail {
	
	private int index;
	
	private int length;
	
	public IndexDetail(final int indexVal, final int lengthOfIndexVal) {
		this.index = indexVal;
		
		this.length = lengthOfIndexVal;
	}

	public final int getIndex() {
		return index;
	}

	public final int getLength() {
		return length;
	}
	
	@Override
	public final String toString() {
		return "IndexDetail [_Index=" + index + ", _Length=" + length + "]";
	}
}
