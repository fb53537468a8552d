package com.calbevel.workassure.ir.field;

import java.util.ArrayList;

/**
 * A named node with a parent link. The children list is created only on the first addChild.
 */
public final class TreeNode {

	private TreeNode parent;
	private ArrayList<TreeNode> children;
	private String name = "";
	private String description = "";
	private boolean visible = true;
	private String unit = "";
	private String tag = "";

	public TreeNode() {
	}

	/**
	 * Create a TreeNode with a node name.
	 *
	 * @param nodeName The name of the node.
	 */
	public TreeNode(String nodeName) {
		this.name = nodeName;
	}

	public TreeNode(String nodeName, String tag, String unit) {
		this.name = nodeName;
		this.tag = tag;
		this.unit = unit;
	}

	/**
	 * Return the parent{@link TreeNode}.
	 *
	 * @return The parent {@link TreeNode}.
	 */
	public final TreeNode getParent() {
		return parent;
	}

	private void setParent(TreeNode value) {
		parent = value;
	}

	/**
	 * Return the node name.
	 *
	 * @return The name of the node.
	 */
	public final String getName() {
		return name;
	}

	private void setName(String value) {
		name = value;
	}

	/**
	 * Return the unit.
	 *
	 * @return the unit.
	 */
	public final String getUnit() {
		return unit;
	}

	private void setUnit(String value) {
		unit = value;
	}

	/**
	 * Get the node description.
	 *
	 * @return The description of the node.
	 */
	public final String getDescription() {
		return description;
	}

	public final void setDescription(String value) {
		description = value;
	}

	/**
	 * Return true if the node is visible, false otherwise.
	 *
	 * @return true if the node is visible, false otherwise
	 */
	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean value) {
		visible = value;
	}

	/**
	 * Get the tag.
	 *
	 * @return The tag of this node.
	 */
	public final String getTag() {
		return tag;
	}

	private void setTag(String value) {
		tag = value;
	}

	/**
	 * Return true if the node has at least one child.
	 *
	 * @return true if the node has children, false otherwise.
	 */
	public final boolean hasChildren() {
		return (children != null && children.size() > 0);
	}

	/**
	 * Get the list of children for this node.
	 *
	 * @return The list of children for this node. It will be null if there are no
	 *         children.
	 */
	public final ArrayList<TreeNode> getChildren() {
		return children;
	}

	/**
	 * Throws NullPointerException if no child was ever added, so check hasChildren first. Only
	 * direct children are filtered; hidden nodes' subtrees are not looked at.
	 */
	public final ArrayList<TreeNode> getVisibleChildren() {
		ArrayList<TreeNode> list = new ArrayList<TreeNode>();
		for (TreeNode node : children) {
			if (node.visible) {
				list.add(node);
			}
		}
		return list;
	}

	/**
	 * Return the number of hops between the current node and the "root" node of
	 * the tree.
	 *
	 * @return The number of hops between the current node and the "root" node of
	 *         the tree.
	 */
	public final int getDepth() {
		// A root has depth 0 and its direct child has depth 1.
		int depth = 0;
		TreeNode pTmp = parent;
		while (pTmp != null) {
			depth++;
			pTmp = pTmp.parent;
		}
		return depth;
	}

	/**
	 * Add a child to this node. This will automatically set the parent on the
	 * child.
	 *
	 * @param pNode The child to add to this node.
	 */
	public final void addChild(TreeNode pNode) {
		// A node added here while under another parent stays in that parent's list too; only its
		// parent link moves. Adding the same node twice lists it twice.
		if (children == null) {
			children = new ArrayList<TreeNode>();
		}
		pNode.setParent(this);
		children.add(pNode);
	}
}
