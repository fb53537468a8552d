/*
 * Declares the tree contract shared by Node and ValueLeaf: state flags, undo snapshots, child
 * access, path lookup and copying. ValueLeaf answers the structural calls by throwing
 * UnsupportedOperationException and the flag calls with no-ops, so any walk down must stop at a
 * leaf.
 */
package com.calbevel.workassure.ir.framework.model;

import java.util.List;
import java.util.Map;

public interface TreeNode extends Lookup {
    public boolean consumeUsed();
    public void clearDirty();
    public boolean isUndo();
    public void setUndo(final boolean value);
    public void setId(final String id);
    public boolean isDirty();
    public boolean hasOriginal();
    public void revertToOriginal();
    public void setValue(final String name, final String value, final boolean setDirty);
    public void addChild(final TreeNode node) ;
    public TreeNode getOrCreateChild(final String name) ;
    public TreeNode getChild(final String name);
    public void removeChild(final String name);
    public void clearChildren();
    public int  childCount();
    public List getChildren();
    public List getChildValues();
    public TreeNode getDescendant(final String path);
    public Map getChildMap();

    public void clearUsed();
    public TreeNode copy();
    public String getPath();
    public TreeNode getParent();
}
