package com.calbevel.workassure.ir.businesslogic.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Equipment add and return rules (EquipmentList) on a dispatched job, through the "Equipment" request. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentRulesTest {
    private static OperationResult add(String type, String id, String outlet) {
        DataValue2 equipmentType = new DataValue2(type, OnJob.row("EquipmentTypeTable", "EquipType", type), "EquipTypeDesc");
        return OnJob.send("Equipment", "ActionAdd", "EquipmentType", equipmentType, "EquipmentID", id, "OutletNum", outlet);
    }

    @Test
    public void equipmentIsCheckedWhenAddedAndReturned() throws Exception {
        AppHarness app = OnJob.start("W1002#S1");
        EquipmentList equipment = BusinessLogic.getInstance().getCurrentWorkOrder().getEquipment();

        // add: an ID is required for the type, and equipment already on the job is a duplicate
        assertTrue(add("STB", "", "3").hasEntry("MsgErrEquipIDReq"));
        assertTrue(add("STB", "STB-11111", "1").hasEntry("MsgErrDupEquip"));
        assertFalse(add("STB", "STB-90001", "3").hasFailures());
        EquipmentRecord2 added = (EquipmentRecord2) JobUtil.findFirstJob(equipment, "EquipmentID = 'STB-90001'");
        assertEquals("+", added.getValue("Action"));
        assertEquals("Set-top box", added.getValue("EquipTypeDesc"));

        // return: the job's own equipment needs a reason (B1 has return reasons) and stays, marked "-"
        EquipmentRecord2 installed = (EquipmentRecord2) JobUtil.findFirstJob(equipment, "EquipmentID = 'STB-11111'");
        assertTrue(OnJob.sendFor("Equipment", "ActionDelete", installed).hasEntry("MsgErrEquipReturnReasonReq"));
        assertFalse(OnJob.sendFor("Equipment", "ActionDelete", installed, "EquipReturnReason", "DEF").hasFailures());
        assertEquals("-", installed.getValue("Action"));
        assertEquals("DEF", installed.getValue("EquipReturnReason"));
        // equipment added on this visit just leaves the job
        assertFalse(OnJob.sendFor("Equipment", "ActionDelete", added).hasFailures());
        assertNull(JobUtil.findFirstJob(equipment, "EquipmentID = 'STB-90001'"));
        app.stop();
    }
}
