/*
 * Sends a change to the headers setting to the business logic as a "PersistentSessionInfo" edit.
 * The value goes under "DisplayHeaders", with true encoded as "1" and false as "0". The preference
 * is then ticked to match.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.preference.Preference;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;

final class SessionHeadersChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesActivity activity;
    SessionHeadersChangeListener(PreferencesActivity activity){
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object _displayHeaders) {
        Boolean displayHeaders = (Boolean)_displayHeaders;
        RequestInfo request = new RequestInfo("PersistentSessionInfo");
        request.setAction("ActionEdit");
        String displayHeadersString;
        if(displayHeaders.booleanValue()) {
            displayHeadersString = "1";
        } else {
            displayHeadersString = "0";
        }

        request.getInputs().put("DisplayHeaders", new DataValue2(displayHeadersString));
        BusinessLogic businessLogic = BusinessLogic.getInstance();
        businessLogic.loadJobSummary(request);
        this.activity.headersPref.setChecked(displayHeaders.booleanValue());
        // Returning false tells the preference framework not to apply the new value itself; the
        // setChecked call above sets the shown state instead.
        return false;
    }
}
