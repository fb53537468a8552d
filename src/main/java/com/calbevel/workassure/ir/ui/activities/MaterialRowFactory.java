/*
 * List adapter for the material edit screen. Its one change to the base survey adapter is that
 * every row view is a MaterialEditRowView holding a reference back to this adapter.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;

import com.calbevel.workassure.ir.ui.SurveyItemAdapter;
import com.calbevel.workassure.ir.ui.views.EditRowView;

final class MaterialRowFactory extends SurveyItemAdapter {

    /**
     * The owning activity.
     */
    final MaterialEditActivity activity;
    
    MaterialRowFactory(final MaterialEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final EditRowView createRowView(final Context context) {
        return new MaterialEditRowView(this, context);
    }
    
}
