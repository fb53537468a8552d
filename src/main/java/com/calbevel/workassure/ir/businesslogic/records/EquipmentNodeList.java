/*
 * Holds EquipmentNode items in a tree-backed set. The public constructor starts from a new node
 * with an empty key, and createItem wraps each child node as an EquipmentNode.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;

/**
 * Generic list of item nodes
 */
final class EquipmentNodeList extends BaseItemSet {

    private EquipmentNodeList(TreeNode parent, boolean readOnly)
    {
        super(parent, readOnly, false);
        // Only this private constructor turns undo off; the others leave the model's setting as it
        // is.
        getModel().setUndo(false);
    }

    public EquipmentNodeList(boolean readOnly)
    {
        super(new Node(""), readOnly, false);
    }

    @Override
    protected final BaseItem createItem(TreeNode value, boolean readOnly) {
        return new EquipmentNode(value);
    }

    private EquipmentNodeList(String itemName, boolean readOnly)
    {
        super(new Node(itemName), readOnly, false);
    }

    private static EquipmentNode createNode(TreeNode value) {
        return new EquipmentNode(value);
    }
}
