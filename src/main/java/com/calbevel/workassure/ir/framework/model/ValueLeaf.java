/*
 * Holds one string value as a tree leaf: Node stores it in its child map under a name, while
 * getKey here returns "", so the leaf has no id, path or parent of its own. Only the value and a
 * dirty bit change, through setLeaf; the other flag methods do nothing or report false, and the
 * structural methods throw UnsupportedOperationException.
 */
package com.calbevel.workassure.ir.framework.model;

import com.calbevel.workassure.ir.framework.StringPool;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ValueLeaf implements TreeNode {
	private static final byte RESET_DIRTY = 0x7F;
	private static final byte DIRTY = (byte)0x80;
	private static final String EMPTY = "";
	
	public Object clone() {
		return copy();
	}

	private String _Value;
	/**
	 * Starts with the LEAF bit 0x01 that Node.readNode tests; setLeaf adds or clears 0x80, so a
	 * dirty leaf holds 0x81.
	 */
	private byte _State = 0x01;
	
	ValueLeaf(final String value, final boolean set) {
		this.setLeaf(value, set);
	}
	
	public final byte getState() {
		return this._State;
	}
	
	public final String getKey() {
		return EMPTY;
	}
	
	public final void setId(final String value) {
		
	}
	
	public final boolean isDirty() {
		byte mask = (byte) (this._State & DIRTY);
		return mask != 0;
	}

        private void setFlag(final boolean set){
            if (set)
                    this._State = (byte) (this._State | DIRTY);
            else
                    this._State = (byte) (this._State & RESET_DIRTY);
        }


	public final boolean consumeUsed() {
		return false;
	}

	public final boolean isUndo() {
		return false;
	}

	public final void clearUsed() {

	}
	
	/**
	 * A no-op, so a leaf's dirty bit is reset only by setLeaf with set false.
	 */
	public final void clearDirty() {
		
	}
	
	public final void setUndo(final boolean value) {
		
	}
	
	public final boolean hasOriginal() {
		return false;
	}
	
	public final void revertToOriginal() {
		
	}
	
	public final void setValue(final String name, final String value, final boolean setDirty) {
		throw new UnsupportedOperationException();
	}
	
	public final void addChild(final TreeNode node) {
		throw new UnsupportedOperationException();
	}
	
	public final TreeNode getOrCreateChild(final String name) {
		throw new UnsupportedOperationException();
	}
	
	public final TreeNode getChild(final String name) {
		throw new UnsupportedOperationException();
	}
	
	public final void removeChild(final String name) {
		throw new UnsupportedOperationException();
	}
	
	public final void clearChildren() {
		throw new UnsupportedOperationException();
	}
	
	public final int childCount() {
		return 0;
	}
	
	public final List getChildren() {
		return Collections.emptyList();
	}
	
	public final TreeNode getDescendant(final String path) {
		throw new UnsupportedOperationException();
	}
	
	public final String getPath() {
		throw new UnsupportedOperationException();
	}
	
	public final TreeNode getParent() {
		throw new UnsupportedOperationException();
	}
	
	public final Map getChildMap() {
		throw new UnsupportedOperationException();
	}
	
	public final TreeNode copy() {
		return new ValueLeaf(this._Value, this.isDirty());
	}
	
	public final String getValue() {
		return this._Value;
	}

	/**
	 * A null value is stored as "", so getValue never returns null.
	 */
	public final void setLeaf(final String value, final boolean set) {
		if (value == null)
			this._Value = EMPTY;
		else
			this._Value = value;

		if (set)
			this._State = (byte) (this._State | DIRTY);
		else
			this._State = (byte) (this._State & RESET_DIRTY);
	}
	
	/**
	 * The name is ignored and the same value is returned for any key.
	 */
	public final String getValue(final String name) {
		return this._Value;
	}
	
	public final List getChildValues() {
		return Collections.emptyList();
	}
	
	public final void transform(final StringPool sp) {
		this._Value =  sp.intern(this._Value);
	}
	
	/**
	 * State prints as a signed byte, e.g. a dirty leaf shows -127 for 0x81.
	 */
	public final String toString() {
		return "Value=" + this._Value + ", State=" + this._State + "\n";
	}
}
