/*
 * Holds a mutable tree of named nodes and string leaves, with state bits on each node for dirty,
 * used and undo, plus a compact serialized form. Every mutating call first runs touch, which marks
 * the node and all its ancestors dirty and used. For a node with undo set, touch first stores a
 * snapshot in its parent under its id plus "_Original", before the change lands, and
 * revertToOriginal later swaps that snapshot back in. Children live in an insertion-ordered map
 * keyed by name, and leaves are ValueLeaf objects with no parent link. writeExternal flattens the
 * tree into a string table and short indices, and readExternal rebuilds it into this instance.
 */
package com.calbevel.workassure.ir.framework.model;

import com.calbevel.workassure.ir.framework.StringPool;
import com.calbevel.workassure.ir.framework.logging.Logger;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicInteger;

public class Node implements TreeNode, Externalizable {
    private static final long serialVersionUID = 1L;

    /**
     * Each RESET_ value is the complement of its flag, so ANDing with it clears just that bit
     * (0xDF clears 0x20); LEAF is the bit that readNode uses to tell leaves from nodes.
     */
    private static final byte RESET_DIRTY = 0x7F;
    private static final byte DIRTY = (byte) 0x80;
    private static final byte LEAF = 0x01;
    private static final byte UNDO = 0x20;
    private static final byte RESET_UNDO = (byte) 0xDF;
    private static final byte USED = 0x40;
    private static final byte RESET_USED = (byte) 0xBF;
    private static final String PATH_SEPARATOR = "/";

    Logger log = Logger.getLogger("Node");

    private Node _Parent;
    private byte _State = DIRTY;
    private String _UId;
    /**
     * Insertion order fixes the order of getChildren and of the serialized stream, and re-putting
     * an existing key keeps its slot.
     */
    private Map _Children = new LinkedHashMap();

    public Object clone() {
        return copy();
    }

    /**
     * Externalizable needs this no-argument constructor; readExternal then fills in the id and
     * children.
     */
    public Node() {
    }

    public Node(final String label) {
        this._UId = label;
    }

    public Node(final String label, final byte state) {
        this._UId = label;
        this._State = state;
    }

    public final String getKey() {
        return this._UId;
    }

    public final void setId(final String label) {
        this._UId = label;
    }

    private String getOriginalId() {
        return this._UId + "_Original";
    }

    public final boolean isUndo() {
        return (this._State & UNDO) != 0;
    }

    /**
     * Reports whether USED was set and clears it, so a second call returns false until the next
     * touch.
     */
    public final boolean consumeUsed() {

        boolean rc = (this._State & USED) != 0;

        if (rc)
            this.clearUsed();

        return rc;
    }

    public final boolean isDirty() {
        byte mask = (byte) (this._State & DIRTY);
        return mask != 0;
    }

    public final boolean hasOriginal() {
        return this.findOriginal() != null;
    }

    public final void clearDirty() {
        this._State = (byte) (this._State & RESET_DIRTY);
    }

    public final void clearUsed() {
        this._State = (byte) (this._State & RESET_USED);
    }

    public final void setUndo(final boolean value) {
        if (value)
            this._State = (byte) (this._State | UNDO);
        else
            this._State = (byte) (this._State & RESET_UNDO);
    }

    /**
     * touch runs before the write so any undo snapshot keeps the previous value; if the name
     * belongs to a child Node, putLeaf leaves it alone, yet the node is still marked dirty.
     */
    public final void setValue(final String key, final String value, final boolean set) {
        this.touch(true);
        this.putLeaf(key, value, set);
    }

    /**
     * The node must be a Node, since attachChild casts it to set its parent.
     */
    public final void addChild(final TreeNode node) {
        this.touch(true);
        this.attachChild(node);
    }

    public final TreeNode getOrCreateChild(final String name) {
        TreeNode node = this.getChild(name);

        if (node == null) {
            node = new Node(name);
            this.addChild(node);
        }
        return node;
    }

    public final TreeNode getChild(final String label) {
        return (TreeNode) this._Children.get(label);
    }

    /**
     * touch runs before the removal so an undo snapshot still holds the child.
     */
    public final void removeChild(final String label) {
        this.touch(true);
        this.removeEntry(label);
    }

    public final void clearChildren() {
        this.touch(true);
        this.clearEntries();
    }

    public final int childCount() {
        return this._Children.size();
    }

    public final List getChildren() {
        return new ArrayList(this._Children.values());
    }

    public final List getChildValues() {
        return new ArrayList(this._Children.values());
    }

    /**
     * Returns the live map, so edits made through it bypass touch and set no flags or snapshot.
     */
    public final Map getChildMap() {
        return this._Children;
    }

    /**
     * The snapshot entry is removed, renamed to this id and put back, which overwrites this node's
     * entry in its current position; nothing happens without a parent or the UNDO bit. The
     * snapshot still carries the UNDO bit copied from this node, so touch(false) finds no
     * "_Original" for it and takes a fresh one.
     */
    public final void revertToOriginal() {
        Node original = (Node) this.findOriginal();

        if (original != null) {
            this._Parent.removeEntry(original._UId);
            original._UId = this._UId;
            this._Parent.attachChild(original);
            original.touch(false);
        }
    }

    /**
     * A null or blank path yields null. The walk stops at the first leaf and returns it even if
     * segments remain, because ValueLeaf.getChild throws; for "a/b/c", where b is a leaf, it
     * returns b.
     */
    public final TreeNode getDescendant(final String propertyPath) {
        if (propertyPath == null)
            return null;

        if (propertyPath.trim().length() == 0)
            return null;

        String path = propertyPath;
        TreeNode node = this;
        int lastPos = 0;
        while (true) {
            int pos = path.indexOf(PATH_SEPARATOR, lastPos);
            String current = pos == -1 ? path.substring(lastPos) : path.substring(lastPos, pos);
            node = node.getChild(current);

            if (node == null)
                return null;

            if (pos == -1)
                return node;

            if (node instanceof ValueLeaf)
                return node;

            lastPos = pos + 1;
        }
    }

    /**
     * Joins ids from the root down, e.g. root "r", child "a", grandchild "b" gives "r/a/b".
     */
    public final String getPath() {
        return this._Parent == null ? this._UId : this._Parent.getPath() + PATH_SEPARATOR + this._UId;
    }

    public final TreeNode getParent() {
        return this._Parent;
    }

    public String toString() {
        return "_UId=" + this._UId + ", State=" + String.format("%X", this._State) + ", ChildCnt=" + this._Children.size() + "\n" + "Children=" + this._Children + "\n";
    }

    /**
     * A deep copy: child nodes are re-parented to the copy, and the copy points at this node's
     * parent without being placed in its child map.
     */
    public final TreeNode copy() {
        Node donor = new Node(this._UId);
        donor._Parent = this._Parent;
        donor._State = this._State;

        Iterator iterator = this._Children.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            TreeNode node = ((TreeNode) entry.getValue()).copy();
            donor._Children.put(entry.getKey(), node);
            if (!(node instanceof ValueLeaf))
                ((Node) node)._Parent = donor;
        }
        return donor;
    }

    private TreeNode duplicate() {
        Node donor = new Node(this._UId);
        donor._Parent = this._Parent;
        donor._State = this._State;

        Iterator iterator = this._Children.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            TreeNode node = ((TreeNode) entry.getValue()).copy();
            donor._Children.put(entry.getKey(), node);
            if (!(node instanceof ValueLeaf))
                ((Node) node)._Parent = donor;
        }
        return donor;
    }

    /**
     * Returns "" both for a missing child and for a Node child, so an empty leaf looks the same as
     * no leaf.
     */
    public final String getValue(final String childName) {
        TreeNode node = this.getChild(childName);

        if ((node == null) || !(node instanceof ValueLeaf))
            return "";

        return node.getValue(childName);
    }

    public final void transform(StringPool sp) {
        this._UId = sp.intern(this._UId);

        List elements = this.getChildren();
        for (Iterator i = elements.iterator(); i.hasNext();) {
            TreeNode leaf = (TreeNode) i.next();
            if (leaf instanceof ValueLeaf)
                ((ValueLeaf) leaf).transform(sp);
            else
                ((Node) leaf).transform(sp);
        }
    }

    private TreeNode findOriginal() {
        return (this._Parent != null) && this.isUndo() ? this._Parent.getChild(this.getOriginalId()) : null;
    }

    private void markUsed() {
        this._State = (byte) (this._State | USED);
    }

    /**
     * A node with undo set and no snapshot yet copies itself, with its state and children as they
     * were before the change, into its parent under id plus "_Original", so only the first change
     * is captured. The recursion then marks every ancestor dirty and used.
     */
    private void touch(final boolean setParentDirty) {
        if (this._Parent != null) {
            if (this.isUndo()) {
                TreeNode temp = this.findOriginal();
                if (temp == null) {
                    TreeNode copy = this.copy();
                    ((Node) copy)._UId = this.getOriginalId();
                    this._Parent.attachChild(copy);
                }
            }
            this._Parent.touch(setParentDirty);
        }
        this._State = (byte) (this._State | DIRTY);
        this.markUsed();
    }

    private static TreeNode resolveChild(TreeNode node, final String path, final int lastPos) {
        int pos = path.indexOf(PATH_SEPARATOR, lastPos);
        String current = pos == -1 ? path.substring(lastPos) : path.substring(lastPos, pos);
        node = node.getChild(current);

        if (node == null)
            return null;

        if (pos == -1)
            return node;

        if (node instanceof ValueLeaf)
            return node;

        return resolveChild(node, path, pos + 1);
    }

    /**
     * For each node this writes its id index and child count, then for each child its key index
     * and state byte, followed by the leaf's value index or the child node's own record, depth
     * first.
     */
    private void writeNode(final ObjectOutput out, final TreeNode root, final Map lookup) throws IOException {

        out.writeShort(((Short) lookup.get(root.getKey())).shortValue());
        int count = root.childCount();
        out.writeShort(count);
        Iterator i = ((Node) root)._Children.entrySet().iterator();

        while (i.hasNext()) {
            Entry entry = (Entry) i.next();
            out.writeShort(((Short) lookup.get(entry.getKey())).shortValue());
            TreeNode node = (TreeNode) entry.getValue();
            if (node instanceof ValueLeaf) {
                ValueLeaf leaf = (ValueLeaf) node;
                out.writeByte(leaf.getState());
                out.writeShort(((Short) lookup.get(leaf.getValue())).shortValue());
            } else {
                out.writeByte(((Node) node)._State);
                this.writeNode(out, node, lookup);
            }
        }
    }

    /**
     * Adds each child key and leaf value, depth first; child node ids enter the table only through
     * their map keys.
     */
    private void collectStrings(final TreeNode node, final Map lookup, final List strings, final AtomicInteger cnt) {
        if (node.childCount() == 0) {
            if (node instanceof ValueLeaf) {
                Node.addString(lookup, ((ValueLeaf) node).getValue(), strings, cnt);
            }
        } else {
            Iterator iterator = ((Node) node)._Children.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                Node.addString(lookup, (String) entry.getKey(), strings, cnt);
                this.collectStrings((TreeNode) entry.getValue(), lookup, strings, cnt);
            }
        }
    }

    /**
     * Only unseen strings get the next index, so duplicates share one entry; indices are written
     * as shorts.
     */
    private static void addString(final Map lookup, final String label, final List strings, final AtomicInteger aInt) {
        if (!lookup.containsKey(label)) {
            lookup.put(label, (short) aInt.getAndIncrement());
            strings.add(label);
        }
    }

    /**
     * A given root keeps its own state and only takes the id; child nodes are created fresh and
     * then given their stored state. Children go straight into the map without touch, so reading
     * sets no flags.
     */
    private TreeNode readNode(final ObjectInput in, final List strings, Node root) throws IOException {

        int pos = in.readShort();
        String key = (String) strings.get(pos);

        if (root != null)
            root._UId = key;
        else
            root = new Node(key);

        int count = in.readShort();
        for (int x = 0; x < count; ++x) {
            pos = in.readShort();
            String subKey = (String) strings.get(pos);
            byte state = in.readByte();
            if ((state & LEAF) == 1) {
                pos = in.readShort();
                String value = (String) strings.get(pos);
                root.putLeaf(subKey, value, (state & DIRTY) == DIRTY);
            } else {
                TreeNode node = readNode(in, strings, null);
                ((Node) node)._State = state;
                root._Children.put(subKey, node);
                ((Node) node)._Parent = root;
            }
        }
        return root;
    }

    /**
     * The root id is added first so it gets index 0, and the string table must precede the node
     * records that index into it.
     */
    public void writeExternal(final ObjectOutput out) throws IOException {
        Map lookup = new HashMap();
        List strings = new ArrayList(1000);
        AtomicInteger aInt = new AtomicInteger();

        Node.addString(lookup, this._UId, strings, aInt);
        this.collectStrings(this, lookup, strings, aInt);
        out.writeObject(strings);
        this.writeNode(out, this, lookup);
    }

    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        List strings = (List) in.readObject();
        this.readNode(in, strings, this);
    }

    /**
     * Keyed by the child's id, so an existing child with that id is replaced; no touch runs here.
     */
    private void attachChild(final TreeNode node) {
        this._Children.put(node.getKey(), node);
        ((Node) node)._Parent = this;
    }

    private void putLeaf(final String name, final String value, final boolean set) {
        TreeNode node = this.getChild(name);

        if (node == null)
            this._Children.put(name, new ValueLeaf(value, set));
        else if (node instanceof ValueLeaf) {
            ValueLeaf leaf = (ValueLeaf) node;
            leaf.setLeaf(value, set);
        }
    }

    private void removeEntry(final String key) {
        this._Children.remove(key);
    }

    private void clearEntries() {
        this._Children.clear();
    }
}
