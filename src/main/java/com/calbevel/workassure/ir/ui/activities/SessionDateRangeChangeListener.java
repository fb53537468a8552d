/*
 * Sends a change to the date-range setting to the business logic as a "PersistentSessionInfo"
 * edit. The value goes under "ShowDateRangeSelection", with true encoded as "1" and false as "0".
 * The preference is then ticked to match.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.preference.Preference;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;

final class SessionDateRangeChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesActivity activity;
    SessionDateRangeChangeListener(PreferencesActivity activity){
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object _showDateRange) {
        Boolean showDateRange = (Boolean)_showDateRange;
        RequestInfo request = new RequestInfo("PersistentSessionInfo");
        request.setAction("ActionEdit");
        String showDateRangeString;
        if(showDateRange.booleanValue()) {
            showDateRangeString = "1";
        } else {
            showDateRangeString = "0";
        }

        request.getInputs().put("ShowDateRangeSelection", new DataValue2(showDateRangeString));
        BusinessLogic businessLogic = BusinessLogic.getInstance();
        businessLogic.loadJobSummary(request);
        this.activity.dateRangePref.setChecked(showDateRange.booleanValue());
        // Returning false tells the preference framework not to apply the new value itself; the
        // setChecked call above sets the shown state instead.
        return false;
    }
}
