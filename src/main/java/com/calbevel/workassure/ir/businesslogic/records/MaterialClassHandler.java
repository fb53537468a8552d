package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

/**
 * the material Class handler
 */
final class MaterialClassHandler extends BaseItemSet {

	/**
	 * create an item
	 */
	@Override
	protected final BaseItem createItem(TreeNode node, boolean fromExFolder) {
		// fromExFolder is ignored, so every node becomes a MaterialClassRecord.
		return new MaterialClassRecord(node, (byte)0);
	}

	/**
	 * create the handler with undo disabled on the model
	 */
	public MaterialClassHandler(TreeNode folder, boolean notUndo) {
		super(folder, true, notUndo);
		// Undo is switched off after the base constructor, whatever notUndo says.
		getModel().setUndo(false);
	}

	
	/**
	 * create an item for the node
	 * @param node
	 * @return
	 */
	private static MaterialClassRecord addItem(TreeNode node) {
		return new MaterialClassRecord(node, (byte)0);
	}

}
