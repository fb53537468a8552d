/*
 * Wraps a tree node as a flat item that gathers the values for one equipment action. Separate
 * setters copy in the order's identifiers, an equipment record's values, a signature receipt's
 * values and the session's login and user IDs.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;

final class EquipmentNode extends BaseItem{

    public EquipmentNode(TreeNode value) {
        super(value);
    }

    public EquipmentNode(String key)  {
        this(new Node(key));
    }

    public EquipmentNode()
    {
        // Wraps a new node whose key is the empty string.
        this("");
    }

    /**
     * Copies the keys the server uses to find the job (HIT_RESPONSE echoes WorkOrderID and SMSID).
     */
    public void setWorkOrder(WorkOrder2 workOrder) {
        setValue("WorkOrderID", workOrder.getValue("WorkOrderID"));
        setValue("SMSID", workOrder.getValue("SMSID"));
        setValue("FsrID", workOrder.getValue("FsrID"));
        setValue("AccountID", workOrder.getValue("AccountID"));
    }

    public void setRecord(EquipmentRecord2 record) {
        // Copies through BaseItem.copyFrom, so which fields arrive depends on the source item;
        // setReceipt works the same way.
        copyFrom(record);
    }

    public void setReceipt(SignatureReceipt receipt) {
        copyFrom(receipt);
    }

    public void setSession(LogonSession session) {
        setValue("LoginID", session.getValue("LoginID"));
        setValue("UserUID", session.getValue("UserUID"));
    }

}
