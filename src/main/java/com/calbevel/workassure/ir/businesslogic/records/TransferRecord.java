/*
 * Wraps one equipment transfer entry node for EquipmentTransferHandler and exposes its fields by
 * key through BaseItem's getValue and setValue.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

final class TransferRecord extends BaseItem {
	
	// fields
	public static final String EQUIPMENT_ID = "EquipmentID";
	public static final String EQUIPMENT_TYPE = "EquipmentType";
	public static final String OUTLET_NUM = "OutletNum";
	public static final String TRANSFER_INDICATOR = "TransferIndicator";
	/**
	 * EquipmentTransferHandler matches this key with the filter "TransferStatus = 'N'" to decide
	 * whether a transfer is still pending.
	 */
	public static final String TRANSFER_STATUS = "TransferStatus";
	public static final String SMS_ERROR = "SMSError";
	
	private TransferRecord(TreeNode node) {
		super(node);
	}
	
	/**
	 * ctor with dummy parameter, called by super class
	 * @param dummy
	 */
	public TransferRecord(TreeNode node, byte dummy){
		// The byte argument is ignored. This is the constructor EquipmentTransferHandler calls,
		// with (byte)0.
		super(node);
	}
	
	private String getEquipmentId(){
		return getValue(EQUIPMENT_ID);
	}
	
	private void setEquipmentId(String value){
		setValue(EQUIPMENT_ID, value);
	}
	
	private String getEquipmentType(){
		return getValue(EQUIPMENT_TYPE);
	}
	
	private void setEquipmentType(String value){
		setValue(EQUIPMENT_TYPE, value);
	}
	
	private String getOutletNum(){
		return getValue(OUTLET_NUM);
	}
	
	private void setOutletNum(String value){
		setValue(OUTLET_NUM, value);
	}
	
	private String getTransferIndicator(){
		return getValue(TRANSFER_INDICATOR);
	}
	
	private void setTransferIndicator(String value){
		setValue(TRANSFER_INDICATOR, value);
	}
	
	private String getTransferStatus(){
		return getValue(TRANSFER_STATUS);
	}
	
	private void setTransferStatus(String value){
		setValue(TRANSFER_STATUS, value);
	}
	
	private String getSmsError(){
		return getValue(SMS_ERROR);
	}
	
	private void setSmsError(String value){
		setValue(SMS_ERROR, value);
	}
	
}
