package com.calbevel.workassure.ir.persistence2;

import com.calbevel.workassure.ir.framework.model.TreeNode;

/**
 * Exposes functions to persist a given Tree or Node to a persistent storage device.
 * 
 */
public interface NodePersistence {

    /**
     * Persists the given {@link TreeNode}. If the node is already persisted,
     * then it gets overwritten.
     * 
     * @param node
     *            The instance of {@link TreeNode} to persist.
     * @throws PersistenceException
     *             if the persistence is un-successful.
     */
    void save(TreeNode node) throws PersistenceException;

    /**
     * Finds a persisted node by using the given path.
     * 
     * @param path
     *            The path of the {@link TreeNode} to retrieve.
     * @return If a persisted node exists, an instance of {@link TreeNode} are otherwise <code>null</code>.
     * @throws PersistenceException
     *             if the retrieval is un-successful.
     */
    TreeNode retrieve(String path) throws PersistenceException;

    /**
     * Removes the given {@link TreeNode}. Removes all the children as well.
     * 
     * @param node
     *            Instance of the {@link TreeNode } to remove.
     * @throws PersistenceException
     *             if remove is un-successful
     */
    void remove(TreeNode node) throws PersistenceException;
}
