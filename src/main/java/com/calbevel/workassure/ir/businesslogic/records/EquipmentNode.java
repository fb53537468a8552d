package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;

/**
 * Item with no fields of its own; the no-argument constructor uses an empty key.
 */
final class EquipmentNode extends BaseItem{

    public EquipmentNode(TreeNode value) {
        super(value);
    }

    public EquipmentNode(String key)  {
        this(new Node(key));
    }

    public EquipmentNode()
    {
        this("");
    }


}
