package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;

/**
 * One material line held in an embedded TreeNode; the constants are the field keys it is read and
 * written by.
 */
final class MaterialRecord extends BaseItem {
	public static final String minusSign = "-";
	public static final String plusSign = "+";

	public static final String isReturned = "IsReturned";

	/** Embedded field: MaterialType */
	public static final String materialType = "MaterialType";
	/** Embedded field: MaterialQuantity */
	public static final String materialQuantity = "MaterialQuantity";
	/** Embedded field: MaterialTypeDesc */
	public static final String materialTypeDesc = "MaterialTypeDesc";
	/** Embedded field: MaterialCategory */
	public static final String materialCategory = "MaterialCategory";
	/** Embedded field: Outlet number */
	public static final String outletNum = "OutletNum";

	/** Embedded field: SpoolID */
	public static final String spoolId = "SpoolID";
	/** Embedded field: MeasureStart */
	public static final String measureStart = "MeasureStart";

	/** Embedded field: MeasureEnd */
	public static final String measureEnd = "MeasureEnd";
	/** Embedded field: Action */
	public static final String action = "Action";
	/** Embedded field: ActionDesc */
	public static final String actionDesc = "ActionDesc";
	/** Embedded field: SMSError */
	public static final String smsError = "SMSError";

	/** Embedded field: MaterialSeqNum */
	public static final String materialSeqNum = "MaterialSeqNum";
	/** Embedded field: MaterialConfirmed */
	public static final String materialConfirmed = "MaterialConfirmed";
	/** Embedded field: MaterialClass */
	public static final String materialClass = "MaterialClass";
	/** Embedded field: MaterialClassDesc */
	public static final String materialClassDesc = "MaterialClassDesc";

	/** Embedded field: ReturnReason */
	public static final String returnReason = "ReturnReason";
	/** Embedded field: MaterialReturnDesc */
	public static final String materialReturnDesc = "MaterialReturnDesc";
	/** Embedded field: MaterialReturnReason */
	public static final String materialReturnReason = "MaterialReturnReason";
	/** Embedded field: MaterialUnits */
	public static final String materialUnits = "MaterialUnits";

	/** Embedded field: MinExpected */
	public static final String minExpected = "MinExpected";
	/** Embedded field: MaxExpected */
	public static final String maxExpected = "MaxExpected";

	/** Embedded field: LotIDRequired */
	public static final String lotIdRequired = "LotIDRequired";
	/** Embedded field: LotID */
	public static final String lotId = "LotID";

	/** Embedded field: LoginID */
	public static final String loginId = "LoginID";
	/** Embedded field: UserUID */
	public static final String userUid = "UserUID";
	/** Embedded field: CreateDateTime */
	public static final String createDateTime = "CreateDateTime";

	/**
	 * All reads and writes go through BaseItem on the given node.
	 */
	public MaterialRecord(final TreeNode embeddedData) {
		super(embeddedData);
	}

	/**
	 * Initializes a new instance of the MaterialRecord class using the embedded TreeNode data.
	 * @param embeddedData Embedded node data.
	 * @param skip    Marker to overload a different constructor.
	 */
	public MaterialRecord(final TreeNode embeddedData, final byte skip) {
		// The byte is not used; it only gives this constructor a different signature.
		super(embeddedData);
	}

	/** Gets the embedded "MaterialType" field. */
	private String getMaterialType() {
		// The accessors below pass raw strings to and from the matching key; nothing is parsed,
		// trimmed or validated.
		return super.getValue(materialType);
	}
	private void setMaterialType(final String value) {
		super.setValue(materialType, value);
	}

	/** Gets the embedded "MaterialQuantity" field. */
	private String getMaterialQuantity() {
		return super.getValue(materialQuantity);
	}
	private void setMaterialQuantity(final String value) {
		super.setValue(materialQuantity, value);
	}

	/** Gets the embedded "MaterialTypeDesc" field. */
	private String getMaterialTypeDesc() {
		return super.getValue(materialTypeDesc);
	}
	private void setMaterialTypeDesc(final String value) {
		super.setValue(materialTypeDesc, value);
	}

	/** Gets the embedded "MaterialCategory" field. */
	private String getMaterialCategory() {
		return super.getValue(materialCategory);
	}
	private void setMaterialCategory(final String value) {
		super.setValue(materialCategory, value);
	}

	/** Gets the embedded "OutletNum" field. */
	private String getOutletNum() {
		return super.getValue(outletNum);
	}
	private void setOutletNum(final String value) {
		super.setValue(outletNum, value);
	}

	/** Gets the embedded "SpoolID" field. */
	private String getSpoolId() {
		return super.getValue(spoolId);
	}
	private void setSpoolId(final String value) {
		super.setValue(spoolId, value);
	}

	/** Gets the embedded "MeasureStart" field. */
	private String getMeasureStart() {
		return super.getValue(measureStart);
	}
	private void setMeasureStart(final String value) {
		super.setValue(measureStart, value);
	}

	/** Gets the embedded "MeasureEnd" field. */
	private String getMeasureEnd() {
		return super.getValue(measureEnd);
	}
	private void setMeasureEnd(final String value) {
		super.setValue(measureEnd, value);
	}

	/** Gets the embedded "Action" field. */
	private String getAction() {
		return super.getValue(action);
	}
	private void setAction(final String value) {
		super.setValue(action, value);
	}

	/** Gets the embedded "ActionDesc" field. */
	private String getActionDesc() {
		return super.getValue(actionDesc);
	}
	private void setActionDesc(final String value) {
		super.setValue(actionDesc, value);
	}

	/** Gets the embedded "SMSError" field. */
	private String getSmsError() {
		return super.getValue(smsError);
	}
	private void setSmsError(final String value) {
		super.setValue(smsError, value);
	}

	/** Gets the embedded "MaterialSeqNum" field. */
	private String getMaterialSeqNum() {
		return super.getValue(materialSeqNum);
	}
	private void setMaterialSeqNum(final String value) {
		super.setValue(materialSeqNum, value);
	}

	/** Gets the embedded "MaterialConfirmed" field. */
	private String getMaterialConfirmed() {
		return super.getValue(materialConfirmed);
	}
	private void setMaterialConfirmed(final String value) {
		super.setValue(materialConfirmed, value);
	}

	/** Gets the embedded "MaterialClass" field. */
	private String getMaterialClass() {
		return super.getValue(materialClass);
	}
	private void setMaterialClass(final String value) {
		super.setValue(materialClass, value);
	}

	/** Gets the embedded "MaterialClassDesc" field. */
	private String getMaterialClassDesc() {
		return super.getValue(materialClassDesc);
	}
	private void setMaterialClassDesc(final String value) {
		super.setValue(materialClassDesc, value);
	}

	/** Gets the embedded "ReturnReason" field. */
	private String getReturnReason() {
		return super.getValue(returnReason);
	}
	private void setReturnReason(final String value) {
		super.setValue(returnReason, value);
	}

	/** Gets the embedded "MaterialReturnDesc" field. */
	private String getMaterialReturnDesc() {
		return super.getValue(materialReturnDesc);
	}
	private void setMaterialReturnDesc(final String value) {
		super.setValue(materialReturnDesc, value);
	}

	/** Gets the embedded "MaterialReturnReason" field. */
	private String getMaterialReturnReason() {
		return super.getValue(materialReturnReason);
	}
	private void setMaterialReturnReason(final String value) {
		super.setValue(materialReturnReason, value);
	}

	/** Gets the embedded "MaterialUnits" field. */
	private String getMaterialUnits() {
		return super.getValue(materialUnits);
	}
	private void setMaterialUnits(final String value) {
		super.setValue(materialUnits, value);
	}

	/** Gets the embedded "MinExpected" field. */
	private String getMinExpected() {
		return super.getValue(minExpected);
	}
	private void setMinExpected(final String value) {
		super.setValue(minExpected, value);
	}

	/** Gets the embedded "MaxExpected" field. */
	private String getMaxExpected() {
		return super.getValue(maxExpected);
	}
	private void setMaxExpected(final String value) {
		super.setValue(maxExpected, value);
	}

	/** Gets the embedded "IsReturned" field. */
	private String getIsReturned() {
		return super.getValue(isReturned);
	}
	private void setIsReturned(final String value) {
		super.setValue(isReturned, value);
	}

	/** Gets the embedded "LotID" field. */
	private String getLotId() {
		return super.getValue(lotId);
	}
	private void setLotId(final String value) {
		super.setValue(lotId, value);
	}

	/** Gets the embedded "LoginID" field. */
	private String getLoginId() {
		return super.getValue(loginId);
	}
	private void setLoginId(final String value) {
		super.setValue(loginId, value);
	}

	/** Gets the embedded "UserUID" field. */
	private String getUserUid() {
		return super.getValue(userUid);
	}
	private void setUserUid(final String value) {
		super.setValue(userUid, value);
	}

	/** Gets the embedded "CreateDateTime" field. */
	private String getCreateDateTime() {
		return super.getValue(createDateTime);
	}
	private void setCreateDateTime(final String value) {
		super.setValue(createDateTime, value);
	}


	// BUSINESS METHODS

	/** Returns true if the MaterialConfirmed field is neither empty nor "0". */
	public final boolean isConfirmed()
	{
		// Any value other than "" or "0" counts as confirmed, so "1", "Y" and even "false" all
		// return true.
		return !getValue(MaterialRecord.materialConfirmed).equals("") && !getValue(MaterialRecord.materialConfirmed).equals("0");
	}

	/** Returns true if the MaterialQuantity field is inside the Min and Max thresholds. */
	private boolean isQuantityInRange()
	{
		double usageAmount = StringUtils.toDoubleOrZero(getValue(MaterialRecord.materialQuantity));
		double minAmount = StringUtils.toDoubleOrZero(getValue(MaterialRecord.minExpected));
		double maxAmount = StringUtils.toDoubleOrZero(getValue(MaterialRecord.maxExpected));

		// Both bounds are inclusive: with min 2 and max 5, the quantities 2 and 5 pass and 5.5
		// fails. If min is above max, e.g. min 5 and max 2, no quantity passes. A NaN quantity
		// would pass, since both comparisons are then false.
		return !(usageAmount > maxAmount) && !(usageAmount < minAmount);
	}

	
}
