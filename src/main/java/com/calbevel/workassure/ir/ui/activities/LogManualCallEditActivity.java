/*
 * Manual-call logging screen that always works in add mode. It prefills each new record with the
 * caller's name, taken from the first JobInfo record, and with the current time.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.ui.MapRecord;
import com.calbevel.workassure.ir.ui.PhraseHelper;

public class LogManualCallEditActivity extends BaseEditActivity {

    /* (non-Javadoc)
     * @see com.calbevel.workassure.ir.ui.activities.BaseEditActivity#onRefresh()
     */
    @Override
    protected final void onRefresh() {
        super.onRefresh();
        // Forced after the base refresh on every refresh, so any value the base set is
        // overwritten.
        addMode = true;
    }
    
    
    @Override
    protected final Lookup createNewRecord() {
        MapRecord model = new MapRecord();
        BusinessLogic businessLogic = BusinessLogic.getInstance();
        Lookup callerInfo = PhraseHelper.queryFirstRecord(businessLogic, "JobInfo");
        // With no JobInfo record the contact name stays unset and only the call time is filled.
        if (callerInfo != null) {
            // First and last name are joined with one space, e.g. "Ann" and "Lee" give "Ann Lee".
            model.putValue("IVRContactName", 
                callerInfo.getValue("CustFirstName") + " "
                + callerInfo.getValue("CustLastName"));
        }
        model.putValue("TimeOfCall", DateUtils.formatNow());
        return model;
    }

    
}
