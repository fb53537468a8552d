/*
 * Holds one inventory unit as string values on a tree node, under the key names defined here, with
 * code constants giving the allowed values of the code fields. Other classes read and write these
 * fields through getValue and setValue with the constants, while the typed accessors here are
 * private.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

/**
 * A single inventory equipment record
 */
final class EquipmentRecord extends BaseItem {
    /**
     * Action codes: '+' marks a unit assigned to a work order and '-' one released to the
     * customer. '*' is an incoming order action that makes releaseToCustomer delete the ledger
     * record and lets assignEquipment create a missing one.
     */
    public static final String ACTION_ADD = "+";
    public static final String ACTION_REMOVE = "-";
    public static final String ACTION_DELETE = "*";

    /**
     * ReconcileStatus codes: A and R for a scanned unit found active or returned, MA and MR for a
     * unit that was not scanned, and IC for a scanned ID with no record.
     */
    public static final String RECONCILE_EXTRA = "IC";
    public static final String RECONCILE_MISSING_ACTIVE = "MA";
    public static final String RECONCILE_ACTIVE = "A";
    public static final String RECONCILE_MISSING_RETURNED = "MR";
    public static final String RECONCILE_RETURNED = "R";

    /**
     * EquipmentType together with EquipmentID is the identity the ledger's lookups use, and the
     * filter strings in other classes spell these same column names.
     */
    public static final String EQUIPMENT_ID = "EquipmentID";
    public static final String EQUIPMENT_TYPE = "EquipmentType";
    public static final String EQUIPMENT_CATEGORY = "EquipmentCategory";
    public static final String EQUIPMENT_STATUS = "EquipmentStatus";
    public static final String EQUIPMENT_OWNER = "EquipmentOwner";
    public static final String RECONCILE_STATUS = "ReconcileStatus";

    /**
     * Display texts paired with the code fields, filled from language lookups or copied from other
     * records.
     */
    public static final String EQUIPMENT_TYPE_DESC = "EquipmentTypeDesc";
    public static final String EQUIPMENT_CATEGORY_DESC = "EquipmentCategoryDesc";
    public static final String EQUIPMENT_STATUS_DESC = "EquipmentStatusDesc";
    public static final String EQUIPMENT_OWNER_DESC = "EquipmentOwnerDesc";
    public static final String EQUIPMENT_ASSIGNED_DATE = "EquipmentAssignedDate";
    public static final String LAST_MODIFIED_DATE_TIME = "LastModifiedDateTime";
    public static final String ACTION = "Action";
    public static final String ACTION_DESC = "ActionDesc";
    public static final String RECONCILE_STATUS_DESC = "ReconcileStatusDesc";

    /**
     * Identifiers copied from the work order onto the records that assignEquipment creates.
     */
    public static final String SMS_ID = "SMSID";
    public static final String FSR_ID = "FsrID";
    public static final String ACCOUNT_ID = "AccountID";
    public static final String WORK_ORDER_ID = "WorkOrderID";
    public static final String EQUIPMENT_RETURN_REASON = "EquipReturnReason";

    /**
     * '1' while in use and '0' once released to the customer. The != '0' filters treat an empty
     * value as active too.
     */
    public static final String IS_ACTIVE = "IsActive";

    /**
     * Holds the key of the work order that last assigned or released the unit; commit, revert and
     * sync select records by it.
     */
    public static final String WORK_ORDER_UID = "WorkOrderUID";

    /**
     * EquipmentStatus codes; they share the letters A and R with the reconcile codes but belong to
     * a different field.
     */
    public static final String STATUS_ACTIVE = "A";
    public static final String STATUS_RETURNED = "R";
    /**
     * EquipmentOwner codes: T for technician stock, C for a unit released to the customer.
     */
    public static final String OWNER_TECH = "T";
    public static final String OWNER_CUSTOMER = "C";

    private EquipmentRecord(TreeNode value) {
        super(value);
    }

    /**
     * EquipmentRecordList.createItem builds records through this constructor, passing 0.
     */
    public EquipmentRecord(TreeNode value, byte ignored) {
        super(value);
    }

    /**
     * Each typed accessor delegates to getValue or setValue with its matching key constant.
     */
    private String getEquipmentId() {
        return getValue(EQUIPMENT_ID);
    }

    private void setEquipmentId(String equipmentId) {
        setValue(EQUIPMENT_ID, equipmentId);
    }

    private String getEquipmentType() {
        return getValue(EQUIPMENT_TYPE);
    }

    private void setEquipmentType(String equipmentType) {
        setValue(EQUIPMENT_TYPE, equipmentType);
    }

    private String getEquipmentCategory() {
        return getValue(EQUIPMENT_CATEGORY);
    }

    private void setEquipmentCategory(String equipmentCategory) {
        setValue(EQUIPMENT_CATEGORY, equipmentCategory);
    }

    private String getEquipmentStatus() {
        return getValue(EQUIPMENT_STATUS);
    }

    private void setEquipmentStatus(String equipmentStatus) {
        setValue(EQUIPMENT_STATUS, equipmentStatus);
    }

    private String getEquipmentOwner() {
        return getValue(EQUIPMENT_OWNER);
    }

    private void setEquipmentOwner(String equipmentOwner) {
        setValue(EQUIPMENT_OWNER, equipmentOwner);
    }

    private String getReconcileStatus() {
        return getValue(RECONCILE_STATUS);
    }

    private void setReconcileStatus(String reconcileStatus) {
        setValue(RECONCILE_STATUS, reconcileStatus);
    }

    private String getEquipmentTypeDesc() {
        return getValue(EQUIPMENT_TYPE_DESC);
    }

    private void setEquipmentTypeDesc(String equipmentTypeDesc) {
        setValue(EQUIPMENT_TYPE_DESC, equipmentTypeDesc);
    }

    private String getEquipmentCategoryDesc() {
        return getValue(EQUIPMENT_CATEGORY_DESC);
    }

    private void setEquipmentCategoryDesc(String equipmentCategoryDesc) {
        setValue(EQUIPMENT_CATEGORY_DESC, equipmentCategoryDesc);
    }

    private String getEquipmentStatusDesc() {
        return getValue(EQUIPMENT_STATUS_DESC);
    }

    private void setEquipmentStatusDesc(String equipmentStatusDesc) {
        setValue(EQUIPMENT_STATUS_DESC, equipmentStatusDesc);
    }

    private String getEquipmentOwnerDesc() {
        return getValue(EQUIPMENT_OWNER_DESC);
    }

    private void setEquipmentOwnerDesc(String equipmentOwnerDesc) {
        setValue(EQUIPMENT_OWNER_DESC, equipmentOwnerDesc);
    }

    private String getEquipmentAssignedDate() {
        return getValue(EQUIPMENT_ASSIGNED_DATE);
    }

    private void setEquipmentAssignedDate(String equipmentAssignedDate) {
        setValue(EQUIPMENT_ASSIGNED_DATE, equipmentAssignedDate);
    }

    private String getLastModifiedDateTime() {
        return getValue(LAST_MODIFIED_DATE_TIME);
    }

    private void setLastModifiedDateTime(String lastModifiedDateTime) {
        setValue(LAST_MODIFIED_DATE_TIME, lastModifiedDateTime);
    }

    private String getAction() {
        return getValue(ACTION);
    }

    private void setAction(String action) {
        setValue(ACTION, action);
    }

    private String getActionDesc() {
        return getValue(ACTION_DESC);
    }

    private void setActionDesc(String actionDesc) {
        setValue(ACTION_DESC, actionDesc);
    }

    private String getReconcileStatusDesc() {
        return getValue(RECONCILE_STATUS_DESC);
    }

    private void setReconcileStatusDesc(String reconcileStatusDesc) {
        setValue(RECONCILE_STATUS_DESC, reconcileStatusDesc);
    }

    private String getSmsId() {
        return getValue(SMS_ID);
    }

    private void setSmsId(String smsId) {
        setValue(SMS_ID, smsId);
    }

    private String getFsrId() {
        return getValue(FSR_ID);
    }

    private void setFsrId(String fsrId) {
        setValue(FSR_ID, fsrId);
    }

    private String getAccountId() {
        return getValue(ACCOUNT_ID);
    }

    private void setAccountId(String accountId) {
        setValue(ACCOUNT_ID, accountId);
    }

    private String getWorkOrderId() {
        return getValue(WORK_ORDER_ID);
    }

    private void setWorkOrderId(String workOrderId) {
        setValue(WORK_ORDER_ID, workOrderId);
    }

    private String getWorkOrderUid() {
        return getValue(WORK_ORDER_UID);
    }

    private void setWorkOrderUid(String workOrderUid) {
        setValue(WORK_ORDER_UID, workOrderUid);
    }

    private String getEquipReturnReason() {
        return getValue(EQUIPMENT_RETURN_REASON);
    }

    private void setEquipReturnReason(String equipReturnReason) {
        setValue(EQUIPMENT_RETURN_REASON, equipReturnReason);
    }

    private String getIsActive() {
        return getValue(IS_ACTIVE);
    }

    private void setIsActive(String isActive) {
        setValue(IS_ACTIVE, isActive);
    }

}
