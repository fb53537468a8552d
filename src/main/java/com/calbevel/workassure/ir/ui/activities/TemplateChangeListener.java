/*
 * Field change listener for the compose adapter that prefills the subject and text when a message
 * template is chosen. The template's Subject and Text are filled from the first JobInfo record, if
 * one exists. They are then copied into the MsgSubject and MsgText rows, and the list is redrawn
 * only when at least one of the two values actually changed. Clearing a field puts the message
 * text row back into edit mode.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.util.Log;

import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.field.ViewMode;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.FieldChangeListener;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class TemplateChangeListener implements FieldChangeListener {

    /**
     * The owning adapter instance.
     */
    final MessageComposeAdapter adapter; 
    
    TemplateChangeListener(final MessageComposeAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public final void onCleared() {
        // Put the message text field back into edit mode
        FieldViewModel row = adapter.findRowByKey("MsgText");
        if (row != null) {
            row.setViewMode(ViewMode.EDIT);
        }
    }

    @Override
    public final void onFieldChanged(final FieldViewModel record) {
        Log.i("MessageComposeAdapter", "Value changed: " + record.getFieldLabel());

        // Examine what the changed row has to check for pre-filled values
        if (record.getFieldName().equals("MessageTemplateList")) {
            // Pre-fill some details in the UI
            Lookup template = record.getModel();
            // A MessageTemplateList row with no selected template changes nothing.
            if (template != null) {
                String subject = template.getValue("Subject");
                String text = template.getValue("Text");
                
                // perform substitution
                Lookup jobInfo = PhraseHelper.queryFirstRecord(BusinessLogic.getInstance(), "JobInfo");
                if (jobInfo != null) {
                  subject = StringUtils.fillTemplateFromRecord(subject, jobInfo);
                  text = StringUtils.fillTemplateFromRecord(text, jobInfo);
                }

                boolean modified = false;

                FieldViewModel row = adapter.findRowByKey("MsgSubject");
                // Both the MsgSubject and MsgText rows must exist and hold non-null values.
                // findRowByKey returns null for a missing row, and each value is compared
                // directly.
                if (!row.getValue().equals(subject)) {
                    row.setValue(subject);
                    modified = true;
                }

                row = adapter.findRowByKey("MsgText");
                if (!row.getValue().equals(text)) {
                    row.setValue(text);
                    modified = true;
                }

                if (modified) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
