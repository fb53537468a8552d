/*
 * Keeps a ledger's equipment records as a tree-backed item set with undo turned off, wrapping each
 * child node as an EquipmentRecord. It also carries a merge and three ways to answer a request.
 * These return all items sorted by ReconcileStatusDesc, only items whose IsActive is not '0', or
 * active-status items sorted by EquipmentID.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.TreeNode;

import java.util.List;

/**
 * Manages the set of inventory equipment records
 */
final class EquipmentRecordList extends BaseItemSet {

    private static final String FIND_BY_TYPE_ID_ACTION = "EquipmentType = '%s' AND EquipmentID = '%s' AND Action = '%s'";
    /**
     * Formatted with 0 and A, this gives IsActive != '0' AND EquipmentStatus = 'A'.
     */
    private static final String FIND_ACTIVE_BY_STATUS = "IsActive != '%s' AND EquipmentStatus = '%s'";

    private static final String SORT_BY_EQUIPMENT_ID = EquipmentRecord.EQUIPMENT_ID + " str_asc";
    private static final String SORT_BY_RECONCILE_DESC = EquipmentRecord.RECONCILE_STATUS_DESC + " str_asc";


    public EquipmentRecordList(com.calbevel.workassure.ir.framework.model.TreeNode parent, boolean readOnly) {

        // readOnly goes in the third argument and the second is fixed at true, while
        // EquipmentNodeList passes its readOnly second, so the two lists fill these slots
        // differently.
        super(parent, true, readOnly);

        getModel().setUndo(false);
    }

    @Override
    protected final BaseItem createItem(TreeNode value, boolean readOnly) {
        return new EquipmentRecord(value,(byte)0);
    }

    private static com.calbevel.workassure.ir.businesslogic.records.EquipmentRecord createRecord(TreeNode value) {
        return new com.calbevel.workassure.ir.businesslogic.records.EquipmentRecord(value,(byte)0);
    }


    /**
     * Follows the same steps as EquipmentLedger.mergeFrom, without the header copy or the save.
     * Records are matched on type, ID and action. A matched incoming '-' record is removed from
     * rhs, and an unmatched record whose action is not '-' is copied in.
     */
    private void mergeFrom(EquipmentRecordList rhs) {
        rhs.setActive(false); // avoids update notifications
        setActive(false);
        for (EquipmentRecord thatRecord : (List<EquipmentRecord>) rhs.listItems()) {
            EquipmentRecord thisRecord = (EquipmentRecord) JobUtil.findFirstJob(this, String.format(FIND_BY_TYPE_ID_ACTION,
                    thatRecord.getValue(EquipmentRecord.EQUIPMENT_TYPE), thatRecord.getValue(EquipmentRecord.EQUIPMENT_ID), thatRecord.getValue(EquipmentRecord.ACTION)));
            if (thisRecord != null) {
                // applies a deletion when both have a removal
                if (thatRecord.getValue(EquipmentRecord.ACTION).equals(EquipmentRecord.ACTION_REMOVE))
                    rhs.removeItem(thatRecord.getKey());
            } else if (!thatRecord.getValue(EquipmentRecord.ACTION).equals(EquipmentRecord.ACTION_REMOVE)) {
                // only add new assignments
                EquipmentRecord newRecord = (EquipmentRecord) createNew();
                newRecord.copyFrom(thatRecord);
            }
        }
        rhs.setActive(true); // sends updates
        setActive(true);
    }

    /**
     * Named jobs take precedence. Otherwise items whose IsActive is anything but '0', including
     * empty, are returned in list order.
     */
    private void sendActiveEquipment(RequestInfo request) {
        // implements a read-only list of active equipment
        if (!JobUtil.applyJobByName(request, this))
        {
            // filter for active only
            List<EquipmentRecord> activeList = (List<EquipmentRecord>) JobUtil.filterList(getItems(),EquipmentRecord.IS_ACTIVE + " != '0'");
            request.getStatus().setResultsAndComplete(activeList, isReadOnly());
        }

    }

    private void sendSortedByReconcile(RequestInfo request) {

        // try to find matching jobs
        if (!JobUtil.applyJobByName(request, this))
        {
            // sort by reconcile description

            List<EquipmentRecord> equipmentList = (List<EquipmentRecord>) JobUtil.sortList(getItems(), new String[] { SORT_BY_RECONCILE_DESC });
            request.getStatus().setResultsAndComplete(equipmentList, isReadOnly());
        }
    }

    /**
     * Skips the named-job check and calls setResults rather than setResultsAndComplete, so no
     * read-only flag is passed with the results.
     */
    private void  sendActiveSorted (RequestInfo request) {
        // filter for active and not returned
        List<EquipmentRecord> activeList = (List<EquipmentRecord>) JobUtil.filterList(getItems(), String.format(FIND_ACTIVE_BY_STATUS, "0", EquipmentRecord.STATUS_ACTIVE));
        activeList = (List<EquipmentRecord>) JobUtil.sortList(activeList, new String[] { SORT_BY_EQUIPMENT_ID });
        request.getStatus().setResults(activeList);
    }
}
