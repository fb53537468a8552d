/*
 * A communication status record whose connection flag, failed-attempt count and queue sizes are
 * stored as string values on a tree node. The public constructor wraps a new Node of the given
 * type, and the accessors map to those four keys.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;

final class ConnectionState extends BaseItem {
    /**
     * These key strings are the same ones that ConnectedTask and ConnectFailedTask write on the
     * CommStatus record.
     */
    private static final String connectedKey = "IsConnected";
    private static final String connectFailedKey = "ConnectFailedAttempt";
    private static final String outQueueSizeKey = "OutQSize";
    private static final String inQueueSizeKey = "InQSize";

    private ConnectionState(TreeNode node) { super(node); }

    public ConnectionState(String type) {
        this(new Node(type));
    }

    private String getConnected() { return getValue(connectedKey); }

    private void setConnected(String value) { setValue(connectedKey, value); }

    private String getConnectFailedAttempt() { return getValue(connectFailedKey); }

    private void setConnectFailedAttempt(String value) { setValue(connectFailedKey, value); }

    private String getOutQSize() { return getValue(outQueueSizeKey); }

    private void setOutQSize(String value) { setValue(outQueueSizeKey, value); }

    private String getInQSize() { return getValue(inQueueSizeKey); }

    private void setInQSize(String value) { setValue(inQueueSizeKey, value); }
}
