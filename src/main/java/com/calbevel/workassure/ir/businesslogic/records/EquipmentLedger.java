/*
 * Keeps a technician's equipment inventory as a tree-backed item. Header values (login, user,
 * timestamps, partition, reconcile date) sit on the node, and a child list of equipment records
 * sits under INVENTORY_EQUIPMENT. Work-order calls either assign a unit (action '+') or release it
 * to a customer (action '-', IsActive '0'), and tag the record with the order's key in
 * WorkOrderUID. Commit, revert and sync later select only that order's records by this key.
 * Reconciliation rebuilds the list from a client ledger, classifies each scanned ID as matched,
 * extra or missing, stamps the date, sends the ledger and saves it.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Inventory ledger holding the equipment records
 */
final class EquipmentLedger extends BaseItem {
    /**
     * Header keys read and written on this ledger's own node; LoginID and UserUID are the same
     * names EquipmentNode.setSession copies from a session.
     */
    public static final String LOGIN_ID_KEY = "LoginID";
    public static final String USER_UID_KEY = "UserUID";
    public static final String SMS_DATE_TIME_KEY = "SMSDateTime";
    public static final String UPDATE_DATE_TIME_KEY = "UpdateDateTime";
    public static final String IMS_PARTITION_ID_KEY = "IMSPartitionID";
    public static final String RECONCILE_DATE_KEY = "ReconcileDate";

    public static final String INVENTORY_EQUIPMENT_NODE = "INVENTORY_EQUIPMENT";

    /**
     * Filter templates filled by String.format, with each value placed between single quotes as
     * given; type STB and ID 123 give EquipmentType = 'STB' AND EquipmentID = '123'.
     */
    private static final String FILTER_BY_TYPE_AND_ID = "EquipmentType = '%s' AND EquipmentID = '%s'";
    /**
     * Passed only to the master-data category lookup in assignEquipment, not to the ledger's own
     * list, so it names the EquipType column.
     */
    private static final String FILTER_BY_EQUIP_TYPE = "EquipType = '%s'";
    private static final String FILTER_BY_CATEGORY = "EquipmentCategory = '%s'";
    private static final String FILTER_BY_ID = "EquipmentID = '%s'";

    /**
     * Language keys resolved through getLanguageValueOrKey to fill the status and owner
     * description fields of a record.
     */
    private static final String RETURN_STATUS_KEY = "InventoryReturnStatus";
    private static final String OWNER_TECH_KEY = "InventoryOwnerTech";
    private static final String OWNER_CUSTOMER_KEY = "InventoryOwnerCust";

    /**
     * Language keys for the three ReconcileStatusDesc texts that reconciliation writes: matched,
     * missing and extra.
     */
    private static final String RECONCILE_OK_KEY = "InvReconcileOk";
    private static final String RECONCILE_MISSING_KEY = "InvReconcileMissing";
    private static final String RECONCILE_EXTRA_KEY = "InvReconcileExtra";

    /**
     * A regular expression for String.split, so the pipe is escaped: a bare "|" matches the empty
     * string and would split between every character, while this one turns "A1|B2" into A1 and B2.
     */
    private static final String PIPE_SEPARATOR = "\\|";

    /**
     * Built once in the constructor; every operation below reads and changes this same list.
     */
    private EquipmentRecordList equipment;

    public EquipmentLedger(TreeNode node, boolean readOnly) {
        super(node);
        // Attaches the list to the INVENTORY_EQUIPMENT child of the given node and passes readOnly
        // on to that list only.
        this.equipment = new EquipmentRecordList(getModel().getOrCreateChild(INVENTORY_EQUIPMENT_NODE), readOnly);
    }

    private String getLoginId() {
        return getValue(LOGIN_ID_KEY);
    }

    private void setLoginId(String loginId) {
        setValue(LOGIN_ID_KEY, loginId);
    }

    private String getSmsDateTime() {
        return getValue(SMS_DATE_TIME_KEY);
    }

    private void setSmsDateTime(String smsDateTime) {
        setValue(SMS_DATE_TIME_KEY, smsDateTime);
    }

    private String getUserUid() {
        return getValue(USER_UID_KEY);
    }

    private void setUserUid(String userUid) {
        setValue(USER_UID_KEY, userUid);
    }

    private String getUpdateDateTime() {
        return getValue(UPDATE_DATE_TIME_KEY);
    }

    private void setUpdateDateTime(String updateDateTime) {
        setValue(UPDATE_DATE_TIME_KEY, updateDateTime);
    }

    private String getImsPartitionId() {
        return getValue(IMS_PARTITION_ID_KEY);
    }

    private void setImsPartitionId(String partitionId) {
        setValue(IMS_PARTITION_ID_KEY, partitionId);
    }

    private String getReconcileDate() {
        return getValue(RECONCILE_DATE_KEY);
    }

    private void setReconcileDate(String reconcileDate) {
        setValue(RECONCILE_DATE_KEY, reconcileDate);
    }

    public final EquipmentRecordList getEquipment() {
        return equipment;
    }

    /**
     * Copies rhs's header over this one, keeping this ledger's SMSDateTime when the copied value
     * is empty. It then walks rhs's records: an unmatched record whose action is not '-' is copied
     * in, and a matched '-' record is removed from rhs's list, not from this one. Ends with a
     * save.
     */
    public final void mergeFrom(EquipmentLedger rhs) {
        // Read before copyFrom overwrites it, so it can be put back below.
        String smsDateTime = getSmsDateTime();
        copyFrom(rhs);
        // If rhs carried no SMSDateTime, the value saved above is restored rather than left blank.
        if (this.getSmsDateTime().equals(""))
            this.setSmsDateTime(smsDateTime);

        EquipmentRecordList thisEquip = equipment;
        EquipmentRecordList thatEquip = rhs.equipment;
        thatEquip.setActive(false); // avoids update notifications
        thisEquip.setActive(false);
        for (EquipmentRecord thatRecord : (List<EquipmentRecord>) thatEquip.listItems()) {
            // A match needs type, ID and action together, so an incoming '+' for a unit that is
            // '-' here counts as unmatched and is added as a second record.
            EquipmentRecord thisRecord = (EquipmentRecord) JobUtil.findFirstJob(thisEquip, String.format(FILTER_BY_TYPE_AND_ID + " AND " + EquipmentRecord.ACTION + " = '%s'",
                    thatRecord.getValue(EquipmentRecord.EQUIPMENT_TYPE), thatRecord.getValue(EquipmentRecord.EQUIPMENT_ID), thatRecord.getValue(EquipmentRecord.ACTION)));
            if (thisRecord != null) {
                // applies a deletion when both have a removal
                if (thatRecord.getValue(EquipmentRecord.ACTION).equals(EquipmentRecord.ACTION_REMOVE))
                    thatEquip.removeItem(thatRecord.getKey());
            } else if (!thatRecord.getValue(EquipmentRecord.ACTION).equals(EquipmentRecord.ACTION_REMOVE)) {
                // only add new assignments
                EquipmentRecord record = (EquipmentRecord) thisEquip.createNew();
                record.copyFrom(thatRecord);
            }
        }
        thatEquip.setActive(true); // sends updates
        thisEquip.setActive(true);

        save();
    }

    /**
     * Dispatches on the request action. An empty action or ActionRead answers with the list,
     * ActionUpdate runs a reconciliation, and any other action does nothing. The read path first
     * lets JobUtil.applyJobByName answer a named job; only when that returns false is the full
     * list sent, sorted ascending by ReconcileStatusDesc as a string.
     */
    public final void handleRequest(RequestInfo request, EquipmentLedger clientLedger, UserContext userContext) {
        String action = request.getAction();
        if ("".equals(action) || action.equals("ActionRead")) {
            // try to find matching jobs
            EquipmentRecordList equipmentList = this.equipment;
            if (!JobUtil.applyJobByName(request, equipmentList))
            {
                // sort by reconcile description
                List<EquipmentRecord> equipmentRecords = (List<EquipmentRecord>) JobUtil.sortList(equipmentList.getItems(), new String[] { EquipmentRecord.RECONCILE_STATUS_DESC + " str_asc" });
                // The list's read-only flag goes back with the results.
                request.getStatus().setResultsAndComplete(equipmentRecords, equipmentList.isReadOnly());
            }
        } else if (action.equals("ActionUpdate")) {
            // A request this user context may not process gets no results from this branch.
            if (userContext.canProcess(request)) {
                // Carries the scanned IDs as one pipe-separated value, for example A1|B2|C3.
                String equipmentIdList = request.getDataValue(EquipmentRecord.EQUIPMENT_ID);
                if (!equipmentIdList.equals("")) // verify request has a list
                {
                    // copy system equipment
                    EquipmentRecordList thisEquip = this.equipment;
                    // Replaces this ledger's records wholesale with copies of the client ledger's
                    // records. Copies whose IsActive is '0' are skipped, so units released to
                    // customers take no part in the reconciliation.
                    thisEquip.clearItems();
                    for (EquipmentRecord serverItem : (List<EquipmentRecord>) clientLedger.equipment.listItems()) {
                        if (!serverItem.getValue(EquipmentRecord.IS_ACTIVE).equals("0")) // only un-removed equipment
                        {
                            EquipmentRecord thisRecord = (EquipmentRecord) thisEquip.createNew();
                            thisRecord.copyFrom(serverItem);
                        }
                    }

                    // The three description texts are resolved once, before the loops.
                    MasterDataLookup master = BusinessLogic.getInstance().getMasterData();
                    String reconcileOk = master.getLanguageValueOrKey(RECONCILE_OK_KEY);
                    String reconcileMissing = master.getLanguageValueOrKey(RECONCILE_MISSING_KEY);
                    String reconcileExtra = master.getLanguageValueOrKey(RECONCILE_EXTRA_KEY);

                    // Example: scanned A1|B2, with the rebuilt list holding A1 (status A) and C3
                    // (status R). A1 gets ReconcileStatus A and the OK text. B2 is created as a
                    // new record with IC and the extra text. The missing check then gives C3 MR
                    // and the missing text.
                    String[] equipmentIds = equipmentIdList.split(PIPE_SEPARATOR);
                    for (String equipmentId : equipmentIds) {
                        // Matches on EquipmentID alone, ignoring type.
                        EquipmentRecord thisRecord = (EquipmentRecord) JobUtil.findFirstJob(thisEquip, String.format(FILTER_BY_ID, equipmentId));
                        if (thisRecord != null) {
                            // Any status other than 'A', including an empty one, is recorded as
                            // returned.
                            if (thisRecord.getValue(EquipmentRecord.EQUIPMENT_STATUS).equals(EquipmentRecord.STATUS_ACTIVE))
                            {
                                thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS, EquipmentRecord.RECONCILE_ACTIVE);
                            } else {
                                thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS, EquipmentRecord.RECONCILE_RETURNED);
                            }

                            thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS_DESC, reconcileOk);
                        } else {
                            // reconcile equipment id into the system
                            EquipmentRecord record = (EquipmentRecord) thisEquip.createItem("");
                            record.setValue(EquipmentRecord.EQUIPMENT_ID, equipmentId);
                            record.setValue(EquipmentRecord.RECONCILE_STATUS, EquipmentRecord.RECONCILE_EXTRA);
                            record.setValue(EquipmentRecord.RECONCILE_STATUS_DESC, reconcileExtra);
                        }
                    }

                    // check for missing equipment
                    for (EquipmentRecord thisRecord : (List<EquipmentRecord>) this.equipment.listItems()) {
                        // Only records that no scanned ID matched still have an empty status here,
                        // since records created above already hold IC. A status copied from the
                        // client ledger also counts as set and exempts that record.
                        if (thisRecord.getValue(EquipmentRecord.RECONCILE_STATUS).equals("")) {
                            if (thisRecord.getValue(EquipmentRecord.EQUIPMENT_STATUS).equals(EquipmentRecord.STATUS_ACTIVE))
                            {
                                thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS, EquipmentRecord.RECONCILE_MISSING_ACTIVE);
                            } else {
                                thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS, EquipmentRecord.RECONCILE_MISSING_RETURNED);
                            }

                            thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS_DESC, reconcileMissing);
                        }
                    }

                    // Order: records reconciled, header copied from the client, date stamped,
                    // submitted, then saved.
                    copyFrom(clientLedger);
                    // Stamped after copyFrom so a ReconcileDate in the client's header cannot
                    // overwrite it.
                    setReconcileDate(DateUtils.formatNow());

                    BusinessLogic logic = BusinessLogic.getInstance();
                    logic.sendTextAs(this, "INVENTORY_RECONCILE");

                    save();
                }
            }
        }
    }

    /**
     * Builds a separate, writable INVENTORY_UPDATE ledger holding copies of this order's records
     * that show a pending change: an active unit released ('A' with '-') or a returned unit
     * assigned ('R' with '+'). It then copies the header, stamps UpdateDateTime and sends the new
     * ledger. This ledger is neither changed nor saved. Nothing happens unless the session allows
     * inventory and this ledger has records.
     */
    public final void commitWorkOrder(UserContext userContext, WorkOrder2 orderJob) {
        if (isInventoryEnabled(userContext)) {
            // only updates equipment related to the current work order
            EquipmentLedger ledger = new EquipmentLedger(new Node("INVENTORY_UPDATE"), false);
            EquipmentRecordList equipment = ledger.equipment;
            String workOrderUid = orderJob.getKey();
            for (EquipmentRecord record : (List<EquipmentRecord>) this.equipment.listItems()) {
                // Records are linked to orders through the WorkOrderUID that assignEquipment and
                // releaseToCustomer set.
                if (workOrderUid.equals(record.getValue(EquipmentRecord.WORK_ORDER_UID))) {
                    String status = record.getValue(EquipmentRecord.EQUIPMENT_STATUS);
                    String action = record.getValue(EquipmentRecord.ACTION);
                    // Example: an 'A' unit released to a customer has '-' and is sent; an 'A' unit
                    // still at '+' is unchanged stock and is skipped.
                    if ((status.equals(EquipmentRecord.STATUS_ACTIVE) && action.equals(EquipmentRecord.ACTION_REMOVE)) ||
                            (status.equals(EquipmentRecord.STATUS_RETURNED) && action.equals(EquipmentRecord.ACTION_ADD))) {
                        // keeps released and newly added equipment
                        EquipmentRecord newRecord = (EquipmentRecord) equipment.createNew();
                        newRecord.copyFrom(record);
                    }
                }
            }
            // The header is copied before the timestamp is set, so the copy cannot overwrite the
            // new UpdateDateTime.
            ledger.copyFrom(this);
            ledger.setUpdateDateTime(DateUtils.formatNow());
            BusinessLogic.getInstance().sendText(ledger);
        }
    }

    /**
     * Marks a unit as assigned to the order: sets Action '+', IsActive '1' and WorkOrderUID on the
     * ledger record with the same type and ID, then returns true. If no such record exists, a new
     * returned, technician-owned record is created only when the incoming action is '*'. Any other
     * action returns false with no change. A null record, empty ID or disabled inventory also
     * returns false. Saves only when autoSave is set.
     */
    public final boolean assignEquipment(UserContext userContext, WorkOrder2 workOrderRecord, EquipmentRecord2 equipRecord, String returnReason, boolean autoSave) {
        if (!isValidEquipment(userContext, equipRecord)) return false;

        EquipmentRecord ledgerRecord = (EquipmentRecord) JobUtil.findFirstJob(equipment, String.format(FILTER_BY_TYPE_AND_ID, equipRecord.getValue(EquipmentRecord.EQUIPMENT_TYPE), equipRecord.getValue(EquipmentRecord.EQUIPMENT_ID)));
        if (ledgerRecord == null) {
            if (!equipRecord.getValue(EquipmentRecord.ACTION).equals(EquipmentRecord.ACTION_DELETE))
                return false;

            MasterDataLookup master = BusinessLogic.getInstance().getMasterData();
            // The category comes from master data, keyed by the order's SMSBUID value and the
            // equipment type; an empty result leaves both category fields blank.
            String categoryCode = master.getEquipmentCategory(workOrderRecord.getValue("SMSBUID"), String.format(FILTER_BY_EQUIP_TYPE, equipRecord.getValue(EquipmentRecord.EQUIPMENT_TYPE)));
            String categoryDesc = "";
            if (!categoryCode.equals("")) {
                // The category description is borrowed from any existing ledger record of the same
                // category, and stays empty if there is none.
                ledgerRecord = (EquipmentRecord) JobUtil.findFirstJob(equipment, String.format(FILTER_BY_CATEGORY, categoryCode));
                if (ledgerRecord != null)
                    categoryDesc = ledgerRecord.getValue(EquipmentRecord.EQUIPMENT_CATEGORY_DESC);
            }
            // ledgerRecord is reused: the record found by the category lookup only supplied the
            // description and is replaced here by a new record.
            ledgerRecord = (EquipmentRecord) equipment.createNew();
            ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_ID, equipRecord.getValue(EquipmentRecord.EQUIPMENT_ID));
            ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_TYPE, equipRecord.getValue(EquipmentRecord.EQUIPMENT_TYPE));
            ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_TYPE_DESC, equipRecord.getValue("EquipTypeDesc"));
            // New records start as returned technician stock. With the '+' set below, this is the
            // 'R' with '+' pair that commitWorkOrder sends and revertWorkOrder removes.
            ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_STATUS, EquipmentRecord.STATUS_RETURNED);
            ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_STATUS_DESC, master.getLanguageValueOrKey(RETURN_STATUS_KEY));
            ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_CATEGORY, categoryCode);
            ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_CATEGORY_DESC, categoryDesc);
            ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_ASSIGNED_DATE, DateUtils.formatNow());
            ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_OWNER, EquipmentRecord.OWNER_TECH);
            ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_OWNER_DESC, master.getLanguageValueOrKey(OWNER_TECH_KEY));
            // SMSID, FsrID, AccountID and WorkOrderID are read from the work order under the same
            // keys they are stored under here.
            ledgerRecord.setValue(EquipmentRecord.SMS_ID, workOrderRecord.getValue(EquipmentRecord.SMS_ID));
            ledgerRecord.setValue(EquipmentRecord.FSR_ID, workOrderRecord.getValue(EquipmentRecord.FSR_ID));
            ledgerRecord.setValue(EquipmentRecord.ACCOUNT_ID, workOrderRecord.getValue(EquipmentRecord.ACCOUNT_ID));
            ledgerRecord.setValue(EquipmentRecord.WORK_ORDER_ID, workOrderRecord.getValue(EquipmentRecord.WORK_ORDER_ID));
            ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_RETURN_REASON, returnReason); // reason from user
        }
        ledgerRecord.setValue(EquipmentRecord.ACTION, EquipmentRecord.ACTION_ADD);
        ledgerRecord.setValue(EquipmentRecord.IS_ACTIVE, "1");
        ledgerRecord.setValue(EquipmentRecord.WORK_ORDER_UID, workOrderRecord.getKey()); // links the record to the work order
        if (autoSave) save();

        return true;
    }

    /**
     * Marks an existing unit as released to the customer: owner 'C', action '-', IsActive '0' and
     * the order's key, then returns true. A unit not in the ledger returns false. An incoming '*'
     * action instead removes the ledger record and also returns false, so false covers both
     * outcomes. That removal is not saved even when autoSave is set.
     */
    public final boolean releaseToCustomer(UserContext userContext, WorkOrder2 workOrderRecord, EquipmentRecord2 equipRecord, boolean autoSave) {
        if (!isValidEquipment(userContext, equipRecord)) return false;

        EquipmentRecord ledgerRecord = (EquipmentRecord) JobUtil.findFirstJob(equipment, String.format(FILTER_BY_TYPE_AND_ID, equipRecord.getValue(EquipmentRecord.EQUIPMENT_TYPE), equipRecord.getValue(EquipmentRecord.EQUIPMENT_ID)));
        if (ledgerRecord == null) return false;
        if (equipRecord.getValue(EquipmentRecord.ACTION).equals(EquipmentRecord.ACTION_DELETE)) // completely delete action
        {
            equipment.removeItem(ledgerRecord.getKey());
            return false;
        }

        MasterDataLookup master = BusinessLogic.getInstance().getMasterData();
        ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_OWNER, EquipmentRecord.OWNER_CUSTOMER);
        ledgerRecord.setValue(EquipmentRecord.EQUIPMENT_OWNER_DESC, master.getLanguageValueOrKey(OWNER_CUSTOMER_KEY));
        ledgerRecord.setValue(EquipmentRecord.ACTION, EquipmentRecord.ACTION_REMOVE);
        // IsActive '0' makes reconciliation drop the record when copying from a client ledger, and
        // EquipmentRecordList's active filters exclude it.
        ledgerRecord.setValue(EquipmentRecord.IS_ACTIVE, "0");
        ledgerRecord.setValue(EquipmentRecord.WORK_ORDER_UID, workOrderRecord.getKey()); // links the record to the work order
        if (autoSave) save();

        return true;
    }

    /**
     * Undoes this order's pending changes among records tagged with its key. A returned unit
     * assigned with '+' that still appears in the order is removed. An active unit released with
     * '-' that no longer appears is set back to '+' and IsActive '1'. The owner fields set on
     * release are left as they are. Runs only when the order has equipment and inventory is
     * enabled, then saves.
     */
    public final void revertWorkOrder(UserContext userContext, WorkOrder2 workOrderRecord) {
        if (!isEnabledForOrder(userContext, workOrderRecord)) return;
        // Removals are collected and applied after the loop, so the list being walked is not
        // changed inside it.
        List<EquipmentRecord> removeList = new ArrayList<EquipmentRecord>();
        // only updates equipment related to the current work order
        String workOrderUid = workOrderRecord.getKey();
        for (EquipmentRecord record : (List<EquipmentRecord>) equipment.listItems()) {
            if (workOrderUid.equals(record.getValue(EquipmentRecord.WORK_ORDER_UID))) {
                String status = record.getValue(EquipmentRecord.EQUIPMENT_STATUS);
                String action = record.getValue(EquipmentRecord.ACTION);
                // The order's own equipment list is searched with the same type-and-ID filter used
                // on the ledger.
                EquipmentRecord2 equip = (EquipmentRecord2) JobUtil.findFirstJob(workOrderRecord.getEquipment(), String.format(FILTER_BY_TYPE_AND_ID, record.getValue(EquipmentRecord.EQUIPMENT_TYPE), record.getValue(EquipmentRecord.EQUIPMENT_ID)));
                if (equip != null)
                {
                    // remove assigned equipment
                    if (status.equals(EquipmentRecord.STATUS_RETURNED) && action.equals(EquipmentRecord.ACTION_ADD))
                        removeList.add(record);
                } else if (status.equals(EquipmentRecord.STATUS_ACTIVE) && action.equals(EquipmentRecord.ACTION_REMOVE)) {
                    // restore released equipment
                    record.setValue(EquipmentRecord.ACTION, EquipmentRecord.ACTION_ADD);
                    record.setValue(EquipmentRecord.IS_ACTIVE, "1");
                }
            }
        }
        // remove assigned equipment
        for (EquipmentRecord remove : removeList)
            equipment.removeItem(remove.getKey());
        save();
    }

    /**
     * Brings the ledger in line with the order's equipment in two passes. First, for this order's
     * records whose unit is gone from the order, a pending assignment ('R' with '+') is deleted
     * and a pending release ('A' with '-') goes back to '+'. Second, each order item with a
     * non-empty ID is compared with the ledger. A single save follows, since the helpers are
     * called with autoSave false.
     */
    public final void syncWorkOrderEquipment(UserContext userContext, WorkOrder2 workOrderRecord) {
        if (!isEnabledForOrder(userContext, workOrderRecord)) return;
        List<EquipmentRecord> removeList = new ArrayList<EquipmentRecord>();
        // only updates equipment related to the current work order
        String workOrderUid = workOrderRecord.getKey();
        for (EquipmentRecord record : (List<EquipmentRecord>) equipment.listItems()) {
            if (workOrderUid.equals(record.getValue(EquipmentRecord.WORK_ORDER_UID))) {
                String status = record.getValue(EquipmentRecord.EQUIPMENT_STATUS);
                String action = record.getValue(EquipmentRecord.ACTION);
                EquipmentRecord2 equip = (EquipmentRecord2) JobUtil.findFirstJob(workOrderRecord.getEquipment(), String.format(FILTER_BY_TYPE_AND_ID, record.getValue(EquipmentRecord.EQUIPMENT_TYPE), record.getValue(EquipmentRecord.EQUIPMENT_ID)));
                if (equip == null) // equipment not found in the work order
                {
                    if (status.equals(EquipmentRecord.STATUS_RETURNED) && action.equals(EquipmentRecord.ACTION_ADD))
                        removeList.add(record);
                    else if (status.equals(EquipmentRecord.STATUS_ACTIVE) && action.equals(EquipmentRecord.ACTION_REMOVE))
                        record.setValue(EquipmentRecord.ACTION, EquipmentRecord.ACTION_ADD);
                }
            }
        }

        // remove added equipment gone from the order
        for (EquipmentRecord remove : removeList)
            equipment.removeItem(remove.getKey());

        // handle newly assigned equipment
        for (EquipmentRecord2 equip : (List<EquipmentRecord2>) workOrderRecord.getEquipment().listItems()) {
            String action = equip.getValue(EquipmentRecord.ACTION);
            if (equip.getValue(EquipmentRecord.EQUIPMENT_ID).equals(""))
                continue;
            EquipmentRecord ledgerRecord = (EquipmentRecord) JobUtil.findFirstJob(equipment, String.format(FILTER_BY_TYPE_AND_ID, equip.getValue(EquipmentRecord.EQUIPMENT_TYPE), equip.getValue(EquipmentRecord.EQUIPMENT_ID)));
            if (ledgerRecord != null) {
                String status = ledgerRecord.getValue(EquipmentRecord.EQUIPMENT_STATUS);
                String ledgerAction = ledgerRecord.getValue(EquipmentRecord.ACTION);
                // Example: an order item with '+' for a ledger unit at 'A' with '+' goes to
                // releaseToCustomer and becomes '-'. The same unit already at 'A' with '-' is left
                // alone. An order action of '*' also reaches releaseToCustomer, which then deletes
                // the ledger record.
                if (action.equals(EquipmentRecord.ACTION_DELETE) || action.equals(EquipmentRecord.ACTION_ADD)) {
                    if (!(status.equals(EquipmentRecord.STATUS_ACTIVE) && ledgerAction.equals(EquipmentRecord.ACTION_REMOVE)))
                        releaseToCustomer(userContext, workOrderRecord, equip, false);
                } else if (action.equals("") || action.equals(EquipmentRecord.ACTION_REMOVE))
                {
                    // An empty or '-' order action reassigns the unit unless it is already at 'R'
                    // with '+'.
                    if (!(status.equals(EquipmentRecord.STATUS_RETURNED) && ledgerAction.equals(EquipmentRecord.ACTION_ADD)))
                        assignEquipment(userContext, workOrderRecord, equip, "", false);
                }
            } else {
                if (action.equals("") || action.equals(EquipmentRecord.ACTION_REMOVE))
                    assignEquipment(userContext, workOrderRecord, equip, "", false);
            }
        }
        save();
    }

    /**
     * Inventory counts as enabled only when the session's AllowInventory is '1' and this ledger
     * already holds at least one record. An empty ledger therefore disables every work-order
     * operation.
     */
    private boolean isInventoryEnabled(UserContext userContext) {
        return userContext.getLogonSession().getValue("AllowInventory").equals("1")
                && equipment.size() != 0;
    }

    private boolean isValidEquipment(UserContext userContext, EquipmentRecord2 equipRecord) {
        return (equipRecord != null) && !equipRecord.getValue(EquipmentRecord.EQUIPMENT_ID).equals("")
                && isInventoryEnabled(userContext);
    }

    private boolean isEnabledForOrder(UserContext userContext, WorkOrder2 workOrderRecord) {
        // The order must also carry equipment of its own.
        return workOrderRecord.getEquipment().size() != 0 && isInventoryEnabled(userContext);
    }

    /**
     * Runs the same reconciliation as the ActionUpdate branch of handleRequest, with early returns
     * in place of nested ifs. It rebuilds from the client's records that are not IsActive '0' and
     * classifies each scanned ID. It then marks unmatched records missing, copies the client
     * header, stamps ReconcileDate, sends the ledger as INVENTORY_RECONCILE and saves.
     */
    private void reconcileEquipment(RequestInfo request, EquipmentLedger clientLedger, UserContext userContext) {
        if (!userContext.canProcess(request)) return;

        String equipmentIdList = request.getDataValue(EquipmentRecord.EQUIPMENT_ID);
        // Returning here, before clearItems, leaves the existing records untouched.
        if (equipmentIdList.equals("")) // verify request has a list
            return;

        // copy system equipment
        EquipmentRecordList thisEquip = this.equipment;
        thisEquip.clearItems();
        for (EquipmentRecord serverItem : (List<EquipmentRecord>) clientLedger.equipment.listItems()) {
            if (!serverItem.getValue(EquipmentRecord.IS_ACTIVE).equals("0")) // only un-removed equipment
            {
                EquipmentRecord thisRecord = (EquipmentRecord) thisEquip.createNew();
                thisRecord.copyFrom(serverItem);
            }
        }

        MasterDataLookup master = BusinessLogic.getInstance().getMasterData();
        String reconcileOk = master.getLanguageValueOrKey(RECONCILE_OK_KEY);
        String reconcileMissing = master.getLanguageValueOrKey(RECONCILE_MISSING_KEY);
        String reconcileExtra = master.getLanguageValueOrKey(RECONCILE_EXTRA_KEY);

        String[] equipmentIds = equipmentIdList.split(PIPE_SEPARATOR);
        for (String equipmentId : equipmentIds) {
            // An ID-only match, as in handleRequest.
            EquipmentRecord thisRecord = (EquipmentRecord) JobUtil.findFirstJob(thisEquip, String.format(FILTER_BY_ID, equipmentId));
            if (thisRecord != null) {
                if (thisRecord.getValue(EquipmentRecord.EQUIPMENT_STATUS).equals(EquipmentRecord.STATUS_ACTIVE))
                {
                    thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS, EquipmentRecord.RECONCILE_ACTIVE);
                } else {
                    thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS, EquipmentRecord.RECONCILE_RETURNED);
                }

                thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS_DESC, reconcileOk);
            } else {
                // reconcile equipment id into the system
                EquipmentRecord record = (EquipmentRecord) thisEquip.createItem("");
                record.setValue(EquipmentRecord.EQUIPMENT_ID, equipmentId);
                record.setValue(EquipmentRecord.RECONCILE_STATUS, EquipmentRecord.RECONCILE_EXTRA);
                record.setValue(EquipmentRecord.RECONCILE_STATUS_DESC, reconcileExtra);
            }
        }

        // check for missing equipment
        for (EquipmentRecord thisRecord : (List<EquipmentRecord>) this.equipment.listItems()) {
            // Records created as IC above, and those carrying a status copied from the client, are
            // skipped.
            if (thisRecord.getValue(EquipmentRecord.RECONCILE_STATUS).equals("")) {
                if (thisRecord.getValue(EquipmentRecord.EQUIPMENT_STATUS).equals(EquipmentRecord.STATUS_ACTIVE))
                {
                    thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS, EquipmentRecord.RECONCILE_MISSING_ACTIVE);
                } else {
                    thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS, EquipmentRecord.RECONCILE_MISSING_RETURNED);
                }

                thisRecord.setValue(EquipmentRecord.RECONCILE_STATUS_DESC, reconcileMissing);
            }
        }

        copyFrom(clientLedger);
        // Stamped after copyFrom so the client's header cannot overwrite it.
        setReconcileDate(DateUtils.formatNow());

        BusinessLogic logic = BusinessLogic.getInstance();
        logic.sendTextAs(this, "INVENTORY_RECONCILE");

        save();
    }
}
