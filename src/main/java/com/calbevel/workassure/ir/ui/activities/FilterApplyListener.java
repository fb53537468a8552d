/*
 * Closes the inventory filter screen with its chosen filters. Each ColumnValue from getFilters is
 * serialised to JSON, and the array is returned as the "filters" string extra together with the
 * screen id under RESULT_OK.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calbevel.workassure.ir.field.ColumnValue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

final class FilterApplyListener implements View.OnClickListener {
    final InventoryFilterActivity activity;

    FilterApplyListener(InventoryFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final JSONArray filtersArray = new JSONArray();

        for (ColumnValue item : (List<ColumnValue>) activity.getFilters()) {
            try {
                filtersArray.put(item.toJson());
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        final Intent data = new Intent();
        data.putExtra("ScreenId", activity.screenName);
        data.putExtra("filters", filtersArray.toString());
        activity.setResult(Activity.RESULT_OK, data);

        activity.finish();
    }
}
