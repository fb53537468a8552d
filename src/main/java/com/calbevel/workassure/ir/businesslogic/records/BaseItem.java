/*
 * Wraps a TreeNode whose child nodes hold single named values. Reads go straight to the node,
 * while setValue, forceValue and copyFrom all write through store, which skips writes that would
 * change nothing and, unless forced, leaves dirty children alone.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract base class for all business objects with a single-level of properties.
 */
abstract class BaseItem extends BaseObject implements Lookup {
    public BaseItem(TreeNode model) {
        super(model);
    }

    @Override
    public String getValue(String valueName) {
        return getModel().getValue(valueName);
    }

    public void setValue(String keyPath, String value) {
        // A child whose node reports isDirty keeps its current value; use forceValue to overwrite
        // it.
        store(keyPath, value, false);
    }

    public void forceValue(String keyPath, String value) {
        store(keyPath, value, true);
    }

    public void copyFrom(BaseItem item) {
        copyFrom(item.getModel());
    }

    public void copyFrom(TreeNode model) {
        // Each source child goes through setValue, so empty values for absent keys and dirty
        // children here are skipped.
        Iterator iter = model.getChildMap().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            setValue((String) entry.getKey(),
                    ((TreeNode) entry.getValue()).getValue((String) entry.getKey()));
        }
    }

    public void deleteValue(String valueName) {
        getModel().removeChild(valueName);
    }

    public void reset() {
        getModel().clearChildren();
    }

    /**
     * The fallback stops at the first key that matches ignoring case, in the child map's iteration
     * order.
     */
    public String getValueIgnoreCase(String valueName, boolean ignoreCase) {
        String value = getValue(valueName);

        // Fall back to a case-insensitive key search only when the exact key gave nothing
        if (ignoreCase && value.equals("")) {
            Iterator iter = getModel().getChildMap().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Found match
                if (valueName.equalsIgnoreCase((String) entry.getKey())) {
                    value = ((TreeNode) entry.getValue()).getValue(valueName);
                    break;
                }
            }
        }

        return value;
    }

    @Override
    public String toString() {
        return "BaseItem " + getModel();
    }

    /**
     * Stores value but considers the TreeNode current state
     */
    private void store(String valueName, String value, boolean replace) {
        // No write happens when the child already holds the value or when an absent child would
        // get an empty string; setting X to an empty value with no X child creates nothing.
        boolean write = true;
        TreeNode child = getModel().getChild(valueName);
        if ((child != null && child.getValue(valueName).equals(value)) ||
                (child == null && value.equals("")))
            write = false;

        if (write)
            if (replace || child == null || !child.isDirty()) {
                getModel().setValue(valueName, value, replace);
            }
    }
}
