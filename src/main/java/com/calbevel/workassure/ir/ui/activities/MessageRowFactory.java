/*
 * Supplies ImportanceRowView instances for the message view's rows, reusing a recycled view when
 * it already has that type and otherwise creating a new one bound to the activity.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;
import android.view.ViewGroup;

import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.ui.RowViewFactory;

/**
 * Row factory for the message view. Only the ImportanceDesc row is handled here.
 */
final class MessageRowFactory implements RowViewFactory {

    /**
     * The Activity instance.
     */
    final MessageViewActivity activity;

    MessageRowFactory(final MessageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handlesRow(final FieldViewModel row) {
        return row.getFieldName().equals("ImportanceDesc");
    }

    @Override
    public final View createRowView(final FieldViewModel row, 
                                    final View convertView, 
                                    final ViewGroup parent) {
        final ImportanceRowView result;
        // convertView may be a recycled row of another kind, and only an ImportanceRowView can be
        // rebound. The instanceof test on its own already rejects null.
        if (convertView != null && convertView instanceof ImportanceRowView) {
            result = (ImportanceRowView) convertView;
        } else {
            result = new ImportanceRowView(activity, parent.getContext());
        }
        result.bind(row);
        return result;
    }

}
