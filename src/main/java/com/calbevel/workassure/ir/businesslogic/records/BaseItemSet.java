package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Abstract base class for all business objects with multiple levels of properties.
 */
abstract class BaseItemSet extends BaseObject {
    // Holds collection of business items
    private Map items = new HashMap();
    /**
     * The second constructor points items at one of these two maps; the first keeps the HashMap,
     * whose iteration order is unspecified.
     */
    private Map orderedItems = new LinkedHashMap();
    private Map sortedItems = new TreeMap(new NumericStringComparator());

    // Tracks largest sequence number
    private int maxSeqNum;

    // Decides if sequence number generation is enabled
    private boolean seqNumEnabled;

    /**
     * The rehydrate flag is passed to createItem as its cache argument for every child loaded.
     */
    BaseItemSet(TreeNode model, boolean enabled, boolean rehydrate) {
        super(model);
        seqNumEnabled = enabled;
        loadChildren(model, rehydrate);
    }

    BaseItemSet(TreeNode model, boolean rehydrate, boolean ordered, byte variant) {
        super(model);

        // Keep insertion order, or sort by key
        if (ordered)
            this.items = orderedItems;
        else
            this.items = sortedItems;

        // This constructor always enables sequence numbers.
        seqNumEnabled = true;
        loadChildren(model, rehydrate);
    }

    /**
     * Each state query reads a differently named node flag, e.g. isDirty reports hasOriginal and
     * isHidden reports isDirty; go by the node method.
     */
    public boolean isActive() {
        return getModel().isUndo();
    }

    public boolean isReadOnly() {
        return getModel().consumeUsed();
    }

    public boolean isHidden() {
        return getModel().isDirty();
    }

    public boolean isDirty() {
        return getModel().hasOriginal();
    }

    public boolean isSeqNumEnabled() {
        return seqNumEnabled;
    }

    public void addAllFrom(BaseItemSet set) {
        Iterator iter = set.listItems().iterator();
        while (iter.hasNext())
            attach((BaseItem) iter.next(), false);
    }

    public void addAllNew(BaseItemSet set) {
        Iterator iter = set.listItems().iterator();
        while (iter.hasNext())
            attach((BaseItem) iter.next(), true);
    }

    /**
     * Runs only when the node has an original. The order matters: revert, clear the map, take the
     * parent's child under the same key, switch the model, copy the undo flag, then reload.
     * maxSeqNum is never reset, so new numbers keep rising.
     */
    public void recalculate() {
        if (isDirty()) {
            // Alias existing
            TreeNode original = getModel();

            original.revertToOriginal();

            // Clear hash table
            items.clear();

            // Switch to the replacement node held by the parent
            TreeNode replacement = original.getParent().getChild(original.getKey());
            setModel(replacement);

            // Carry over the undo state of the existing node
            replacement.setUndo(original.isUndo());

            // Re-load items from the replacement
            loadChildren(replacement, false);
        }
    }

    public void refresh() {
        getModel().clearUsed();
    }

    public void markClean() {
        getModel().clearDirty();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Returns a new list; changing it does not change the set.
     */
    public List getItems() {
        return new ArrayList(items.values());
    }

    public List listItems() {
        return new ArrayList(items.values());
    }

    /**
     * With sequence numbers on, an empty key gets ++maxSeqNum. With them off the key stays "", and
     * loadChildren skips that child on any later reload.
     */
    public final BaseItem createItem(String key) {
        String id = assignSeqNum(key);
        return wrapAndRegister(getModel().getOrCreateChild(id), false, false);
    }

    public final BaseItem createNew() {
        return createItem("");
    }

    public final void addItem(BaseItem item) {
        attach(item, false);
    }

    public final void addNewItem(BaseItem item) {
        attach(item, true);
    }

    public final BaseItem getItem(String key) {
        return (BaseItem) items.get(key);
    }

    public final boolean containsItem(BaseItem item) {
        return items.containsValue(item);
    }

    /**
     * Removes the key from both the node and the map so they stay in step.
     */
    public void removeItem(String key) {
        getModel().removeChild(key);
        items.remove(key);
    }

    public void clearItems() {
        getModel().clearChildren();
        items.clear();
    }

    public int size() {
        return items.size();
    }

    public void setActive(boolean active) {
        getModel().setUndo(active);
    }

    @Override
    public String toString() {
        return "BaseItemSet " +
                "BaseItemCnt=" + items.size() +
                ", MaxSeqNum=" + maxSeqNum +
                ", IsSeqNumGenerationEnabled=" + seqNumEnabled +
                ", Children=" + items;
    }

    protected abstract BaseItem createItem(TreeNode model, boolean cache);

    private BaseItem wrapAndRegister(TreeNode model, boolean updateMax, boolean cache) {
        BaseItem item = createItem(model, cache);
        items.put(model.getKey(), item);

        // Update maximum ID
        if (updateMax && seqNumEnabled)
            updateMaxSeq(model.getKey());

        return item;
    }

    /**
     * When assignSeqNum is true the item always gets a new number and its old key is dropped;
     * otherwise the key is kept and can only raise maxSeqNum. The id is set before addChild so the
     * node is stored under its final key, and an existing entry with the same key is replaced in
     * the map.
     */
    private void attach(BaseItem item, boolean assignSeqNum) {
        // Retrieve underlying model
        TreeNode model = item.getModel();

        // Assign a new sequence number or keep the current key
        model.setId(assignSeqNum(assignSeqNum ? "" : model.getKey()));

        // Add to the existing node
        getModel().addChild(model);

        // Add to hash table
        items.put(item.getKey(), item);
    }

    /**
     * Wraps every child of the given node that has a non-empty key.
     *
     * @param model TreeNode at the level being processed
     */
    private void loadChildren(TreeNode model, boolean cache) {
        // Children with an empty key are never wrapped or counted.
        for (TreeNode child : (List<TreeNode>) model.getChildren()) {
            if (!"".equals(child.getKey()))
                wrapAndRegister(child, true, cache);
        }
    }

    private void updateMaxSeq(String seqNum) {
        // Non-numeric keys count as zero and never raise the maximum: keys "3", "x" and "7" give
        // 7, so createNew then yields "8".
        int num = StringUtils.toIntOrZero(seqNum);
        if (maxSeqNum < num)
            maxSeqNum = num;
    }

    private String assignSeqNum(String seqNum) {
        if (seqNumEnabled) {
            if ("".equals(seqNum))
                seqNum = Integer.toString(++maxSeqNum);
            else
                updateMaxSeq(seqNum);
        }
        return seqNum;
    }
}
