/*
 * Wraps one TreeNode as a single service entry of a job, read and written field by field through
 * the inherited getValue and setValue. Every value, counts and fee included, is held as a string,
 * so ServiceRecordList parses counts itself and treats zero as the text "0". The typed accessors
 * here are private, so other classes reach the fields through the public name constants instead.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

final class ServiceRecord extends BaseItem {

	/**
	 * Field names used as keys into the node. ServiceRecordList passes these constants to getValue
	 * and setValue, but its filter and sort strings spell the same names out literally, so the two
	 * must be kept in step.
	 */
	public static final String serviceCode = "ServiceCode";
	public static final String outletNum = "OutletNum";
	public static final String currentCnt = "CurrentCnt";
	public static final String orderedCnt = "OrderedCnt";
	public static final String installCnt = "InstallCnt";
	public static final String serviceFee = "ServiceFee";
	public static final String serviceDesc = "ServiceDesc";
	public static final String serviceInfo1 = "ServiceInfo1";
	public static final String serviceInfo2 = "ServiceInfo2";
	public static final String serviceInfo3 = "ServiceInfo3";
	public static final String serviceInfo4 = "ServiceInfo4";
	public static final String serviceCategory = "ServiceCategory";
	public static final String changeCnt = "ChangeCnt";
	public static final String outletMap = "OutletMap";

	private ServiceRecord(TreeNode model) {
		super(model);
	}

	/**
	 * ServiceRecordList creates its records through this constructor, passing 0 in both places
	 * that call it; construction itself only hands the node to BaseItem.
	 */
	public ServiceRecord(TreeNode model, byte marker) {
		super(model);
	}

	private String getServiceCode() {
		return getValue(serviceCode);
	}

	private void setServiceCode(String code) {
		setValue(serviceCode, code);
	}

	private String getOutletNum() {
		return getValue(outletNum);
	}

	private void setOutletNum(String outlet) {
		setValue(outletNum, outlet);
	}

	private String getCurrentCnt() {
		return getValue(currentCnt);
	}

	private void setCurrentCnt(String cnt) {
		setValue(currentCnt, cnt);
	}

	private String getOrderedCnt() {
		return getValue(orderedCnt);
	}

	private void setOrderedCnt(String orderedCnts) {
		setValue(orderedCnt, orderedCnts);
	}

	private String getInstallCnt() {
		return getValue(installCnt);
	}

	private void setInstallCnt(String cnt) {
		setValue(installCnt, cnt);
	}

	private String getServiceFee() {
		return getValue(serviceFee);
	}

	private void setServiceFee(String fee) {
		setValue(serviceFee, fee);
	}

	private String getServiceDesc() {
		return getValue(serviceDesc);
	}

	private void setServiceDesc(String description) {
		setValue(serviceDesc, description);
	}

	private String getServiceInfo1() {
		return getValue(serviceInfo1);
	}

	private void setServiceInfo1(String info) {
		setValue(serviceInfo1, info);
	}

	private String getServiceInfo2() {
		return getValue(serviceInfo2);
	}

	private void setServiceInfo2(String info) {
		setValue(serviceInfo2, info);
	}

	private String getServiceInfo3() {
		return getValue(serviceInfo3);
	}

	private void setServiceInfo3(String info) {
		setValue(serviceInfo3, info);
	}

	private String getServiceInfo4() {
		return getValue(serviceInfo4);
	}

	private void setServiceInfo4(String info) {
		setValue(serviceInfo4, info);
	}

	private String getServiceCategory() {
		return getValue(serviceCategory);
	}

	private void setServiceCategory(String category) {
		setValue(serviceCategory, category);
	}

	private String getOutletMap() {
		return getValue(outletMap);
	}

	private void setOutletMap(String outletmap) {
		setValue(outletMap, outletmap);
	}

	private String getChangeCnt() {
		return getValue(changeCnt);
	}

	private void setChangeCnt(String cnt) {
		setValue(changeCnt, cnt);
	}
}
