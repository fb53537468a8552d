/*
 * Wraps one material class node and exposes its fields through private get and set wrappers over
 * BaseItem's getValue and setValue.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

/**
 * the material Class record
 */
final class MaterialClassRecord extends BaseItem {
	/**
	 * These are the child keys used in the backing node. MinExpected and MaxExpected are stored as
	 * strings, and nothing here parses or range-checks them.
	 */
	public static final String MATERIAL_CLASS = "MaterialClass";
	public static final String MIN_EXPECTED = "MinExpected";
	public static final String MAX_EXPECTED = "MaxExpected";
	public static final String MATERIAL_CATEGORY = "MaterialCategory";
	public static final String MATERIAL_CLASS_DESC = "MaterialClassDesc";
	
	private MaterialClassRecord(TreeNode node) {
		super(node);
	}
	
	/**
	 * ctor with dummy parameter, called by super class
	 * @param dummy
	 */
	public MaterialClassRecord(TreeNode node, byte dummy){
		// The byte argument is ignored; it only separates this public constructor from the private
		// one-argument form.
		super(node);
	}
	
	private String getMaterialClass(){
		return getValue(MATERIAL_CLASS);
	}
	
	private void setMaterialClass(String value){
		setValue(MATERIAL_CLASS, value);
	}
	
	private String getMinExpected(){
		return getValue(MIN_EXPECTED);
	}
	
	private void setMinExpected(String value){
		setValue(MIN_EXPECTED, value);
	}
	
	private String getMaxExpected(){
		return getValue(MAX_EXPECTED);
	}
	
	private void setMaxExpected(String value){
		setValue(MAX_EXPECTED, value);
	}
	
	private String getMaterialCategory(){
		return getValue(MATERIAL_CATEGORY);
	}
	
	private void setMaterialCategory(String value){
		setValue(MATERIAL_CATEGORY, value);
	}
	
	private String getMaterialClassDesc(){
		return getValue(MATERIAL_CLASS_DESC);
	}
	
	private void setMaterialClassDesc(String value){
		setValue(MATERIAL_CLASS_DESC, value);
	}

}
