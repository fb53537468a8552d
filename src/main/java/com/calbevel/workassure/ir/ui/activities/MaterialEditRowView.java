package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;

import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.views.EditRowView;

/**
 * Edit row that adds the units of the selected material class after the quantity value.
 */
final class MaterialEditRowView extends EditRowView {

    /**
     * The owning adapter instance.
     */
    final MaterialRowFactory owner;
    
    MaterialEditRowView(final MaterialRowFactory owner, final Context context) {
        super(context);
        this.owner = owner;
    }
    
    @Override
    public final void bindRow(FieldViewModel model) {
        // The base binding runs first. Afterwards, only the MaterialQuantity row's secondary text
        // is replaced.
        super.bindRow(model);
        // Show the quantity together with the units of the selected material class
        if (model.getField().getItemId().equals("MaterialQuantity")) {
            // Units come from the class selected in the MaterialClassList row. With no class selected,
            // the bare value is shown.
            Lookup unitList = PhraseHelper.findItemByName(owner.getRows(), "MaterialClassList").getModel();
            if (unitList != null) {
                String units = unitList.getValue("Units");
                // For example, value "5" and units "m" display as "5 m".
                secondaryText.setText(model.getValue() + " " + units);
            } else {
                secondaryText.setText(model.getValue());
            }
        }
    }
    
}
