/*
 * Stores TreeNode trees as files through PersistentStorage. save() serializes a node into the file
 * at its path, retrieve() rebuilds a node from a file or a whole tree from a directory, and
 * remove() deletes the path and everything below it. Failures in save and retrieve become
 * PersistenceException with method, storage and parameter context; a null node or path is also
 * rejected with PersistenceException.
 */
package com.calbevel.workassure.ir.persistence2;

import android.util.Log;

import com.calbevel.workassure.ir.IpConfigKeys;
import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.model.ContextKind;
import com.calbevel.workassure.ir.framework.model.ExceptionDetail;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.persistence.PersistentFileUtil;
import com.calbevel.workassure.ir.persistence.PersistentStorage;

import java.io.File;
import java.io.IOException;

/**
 * Provides functions to persist Trees or Nodes to/from file system. Uses native
 * Java file system access.
 * 
 * @see com.calbevel.workassure.ir.persistence2.NodePersistence
 */
public enum FilePersistence implements NodePersistence {

    INSTANCE;

    /** IO operations */
    private PersistentStorage pathBuilder;

    /**
     * Runs once for the single enum constant, binding the shared PersistentStorage that maps node
     * paths to files.
     */
    private FilePersistence() {
        pathBuilder = PersistentStorage.INSTANCE;
    }

    @Override
    public void save(TreeNode node) throws PersistenceException {
        if (node != null) {
            try {
                // The node is serialized before the output is opened, so a serialization failure
                // leaves any existing file untouched.
                byte[] ser = PersistentFileUtil.serialize(node);
                PersistentFileUtil.writeFile(pathBuilder.openOutput(node
                        .getPath(), false), ser);
                // Logged at error level under the IR-Saved tag even on success, reporting the path
                // and the byte count.
                Log.e("IR-Saved", node.getPath() + ", Size: " + ser.length);
            } catch (Exception e) {
                ExceptionDetail expDetail = new ExceptionDetail(
                        "Exception while Saving Node: " + e.getMessage(), e);
                expDetail.putContext(ContextKind.CLASS_METHOD,
                        "FilePersistence/Save()");
                expDetail.putContext(ContextKind.INSTANCE_VARS, pathBuilder);
                expDetail.putContext(ContextKind.PARAMETERS, "Node=" + node);
                PersistenceException ex = new PersistenceException(expDetail
                        .toString(), e);
                throw ex;
            }
        } else {
            throw new PersistenceException(" Node is null");
        }
    }

    @Override
    public TreeNode retrieve(String path) throws PersistenceException {
        if (path == null) {
            throw new PersistenceException("Path is null");
        }

        try {
            TreeNode ret = null;
            File source = pathBuilder.getFile(path);
            // A missing path is not an error: a warning is logged and null is returned.
            if (source.exists()) {
                ret = buildNode(source);
            } else {
                Logger logger = Logger.getRoot();
                logger
                        .warn(" Supplied path does not exists in the file system, returning null");
            }
            return ret;
        } catch (Exception e) {
            ExceptionDetail expDetail = new ExceptionDetail(
                    "IOException while Retrieving Node: " + e.getMessage(), e);
            expDetail.putContext(ContextKind.CLASS_METHOD,
                    "FilePersistence/Retrieve()");
            expDetail.putContext(ContextKind.INSTANCE_VARS, pathBuilder);
            expDetail.putContext(ContextKind.PARAMETERS, "Path=" + path);
            PersistenceException ex = new PersistenceException(expDetail
                    .toString(), e);
            throw ex;
        }
    }

    @Override
    public void remove(TreeNode node) throws PersistenceException {
        if (node != null) {
            String path = node.getPath();
            Log.e("IR-Removing", path);

            // Only the node's path is used; the file or directory found there is deleted together
            // with everything below it.
            File source = pathBuilder.getFile(path);
            deleteRecursively(source);
        } else {
            throw new PersistenceException(" Node is null");
        }
    }

    /*
     * A file is deserialized into a node; a directory becomes a node named
     * after it, holding the nodes built from its entries.
     */
    private TreeNode buildNode(File source) throws IOException,
            ClassNotFoundException {
        TreeNode node = null;
        if (source.isFile()) {
            node = (TreeNode) PersistentFileUtil.deserialize(PersistentFileUtil
                    .readFile(source));
        } else {
            String path = source.getAbsolutePath();
            // Keeps only the last path segment as the node name; with a slash separator,
            // /data/ir/config becomes config, and without any separator the full path is kept.
            int ix = path.lastIndexOf(IpConfigKeys.FILE_SEPARATOR);
            if (ix != -1) {
                path = path.substring(ix + 1);
            }
            node = new Node(path);
            // Each entry is built recursively, so nested directories give nested nodes; child
            // order follows listFiles(), which guarantees no particular order.
            for (File each : source.listFiles()) {
                node.addChild(buildNode(each));
            }
        }
        return node;
    }

    /**
     * Entries are deleted before their directory, because File.delete() cannot remove a directory
     * that still has contents.
     */
    private void deleteRecursively(File fileName) {
        if (fileName.isDirectory()) {
            for (File file : fileName.listFiles()) {
                deleteRecursively(file);
            }
        }
        fileName.delete();
    }
}
