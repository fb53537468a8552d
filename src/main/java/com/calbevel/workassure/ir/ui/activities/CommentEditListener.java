/*
 * Handles field changes on the comment edit screen. A change to CommentTypeList passes the new
 * value to onCommentTypeChanged, and any change then enables save when rows exist.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.ui.FieldChangeListener;

final class CommentEditListener implements FieldChangeListener {
    final CommentEditActivity activity;

    CommentEditListener(CommentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFieldChanged(FieldViewModel fieldViewModel) {
        // Only the comment-type field calls the type handler; other fields go straight to the save
        // check.
        if (fieldViewModel.getField().getItemId().equals("CommentTypeList")) {
            this.activity.onCommentTypeChanged(fieldViewModel.getValue());
        }
        if (this.activity.hasRows()) {
            this.activity.saveButton.setEnabled(true);
        }
    }

    @Override
    public final void onCleared() {
    }
}
