package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.persistence2.NodePersistence;

/**
 * Abstract base class for all business entities.
 */
abstract class BaseObject {
    // Underlying model node
    private TreeNode model;

    public BaseObject(TreeNode model) {
        this.model = model;
    }

    public TreeNode getModel() {
        return model;
    }

    /**
     * recalculate uses this to swap in the replacement node.
     */
    protected final void setModel(TreeNode model) {
        this.model = model;
    }

    public String getKey() {
        return model.getKey();
    }

    public void setKey(String key) {
        getModel().setId(key);
    }

    /**
     * Only dirty nodes are queued. The node is marked clean once the save succeeds, so if queuing
     * throws, the error is logged and a later save() retries.
     */
    public void save() {
        if (model.isDirty()) {
            // Delegate
            NodePersistence queue = ProtocolRegistry.getInstance().getTaskQueue();
            try {
                queue.save(model);
                // Mark as clean
                model.clearDirty();
            } catch (Exception e) {
                Logger.getRoot().errorWithCause(String.format("BaseObject::Save() Failed to Save msg <%s>", model.getPath()), e);
            }
        }
    }

    /**
     * Queued whatever the dirty state; a failure is logged and not rethrown.
     */
    public void delete() {
        // Delegate
        NodePersistence queue = ProtocolRegistry.getInstance().getTaskQueue();
        try {
            queue.remove(model);
        } catch (Exception e) {
            Logger.getRoot().errorWithCause(String.format("BaseObject::Remove() Failed to remove msg <%s>", model.getPath()), e);
        }
    }
}
