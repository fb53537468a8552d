/*
 * Adapter for the compose-message screen. After the base class fills the rows from a record and a
 * screen definition, it puts the last row into edit mode and marks the LoginID, MsgSubject and
 * MsgText rows as changed when they hold values. It then redraws the list and installs a
 * TemplateChangeListener, which handles later field changes.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.field.ViewMode;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.ui.SurveyItemAdapter;

import java.util.List;

final class MessageComposeAdapter extends SurveyItemAdapter {

    /**
     * Linear search by field name that returns the first matching row, or null when no row
     * matches.
     */
    FieldViewModel findRowByKey(final String fieldName) {
        FieldViewModel result = null;
        for (FieldViewModel row : (List<FieldViewModel>) rows) {
            if (row.getFieldName().equals(fieldName)) {
                result = row;
                break;
            }
        }
        return result;
    }

    private void clearSelectionListener() {
        // Clear user selection fields
        clearField("LoginID");
        clearField("MsgSubject");
        clearField("MsgText");
    }

    private void clearField(final String fieldName) {
        FieldViewModel row = findRowByKey(fieldName);
        // Rows with an empty value are skipped, so only fields that already hold a value are
        // marked changed.
        if (row != null && !StringUtils.isEmpty(row.getValue())) {
            row.markChanged();
        }
    }
    
    @Override
    public final void populate(final Lookup record, final ScreenDefinition screenModel) {
        super.populate(record, screenModel);
        
        // Set the last row into edit mode
        ((FieldViewModel) rows.get(rows.size() - 1)).setViewMode(ViewMode.EDIT);

        // Clear user selection fields
        clearSelectionListener();
        notifyDataSetChanged();

        // Perform field change items on supported rows
        selectionListener = new TemplateChangeListener(this);
    }

}
