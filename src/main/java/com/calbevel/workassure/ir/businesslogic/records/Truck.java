/*
 * Wraps one truck row held in a TreeNode, with field-name constants and accessors that go through
 * BaseItem's string-keyed getValue and setValue.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

final class Truck extends BaseItem {
    public static final String TRUCK_ID = "TruckID";
    public static final String TRUCK_DESC = "TruckDesc";
    public static final String ODOMETER = "Odometer";
    public static final String TRUCK_PARTITION_ID = "TruckPartitionID";
    public static final String ASSIGNED_TRUCK_ID = "AssignedTruckID";
    public static final String TIME_CARD_LOGON = "TimeCardLogon";
    /**
     * TimeCardLogon and TimeCardLogonDay are kept as two separate string fields on the same row.
     */
    public static final String TIME_CARD_LOGON_DAY = "TimeCardLogonDay";

    private Truck(TreeNode node) {
        super(node);
    }

    /**
     * The byte argument is ignored; it only separates this public constructor's signature from the
     * private one-argument form.
     */
    public Truck(TreeNode node, byte b) {
        this(node);
    }

    private String getTruckId() {
        return getValue(TRUCK_ID);
    }

    private void setTruckId(String value) {
        setValue(TRUCK_ID, value);
    }

    private String getTruckDesc() {
        return getValue(TRUCK_DESC);
    }

    private void setTruckDesc(String value) {
        setValue(TRUCK_DESC, value);
    }

    private String getOdometer() {
        return getValue(ODOMETER);
    }

    private void setOdometer(String value) {
        setValue(ODOMETER, value);
    }

    private String getTruckPartitionId() {
        return getValue(TRUCK_PARTITION_ID);
    }

    private void setTruckPartitionId(String value) {
        setValue(TRUCK_PARTITION_ID, value);
    }

    private String getAssignedTruckId() {
        return getValue(ASSIGNED_TRUCK_ID);
    }

    private void setAssignedTruckId(String value) {
        setValue(ASSIGNED_TRUCK_ID, value);
    }

    private String getTimeCardLogon() {
        return getValue(TIME_CARD_LOGON);
    }

    /**
     * This is the only accessor that other classes in the package can call; the rest are private,
     * and other code uses getValue with the field names.
     */
    final void setTimeCardLogon(String value) {
        setValue(TIME_CARD_LOGON, value);
    }

    private String getTimeCardLogonDay() {
        return getValue(TIME_CARD_LOGON_DAY);
    }

    private void setTimeCardLogonDay(String value) {
        setValue(TIME_CARD_LOGON_DAY, value);
    }
}
