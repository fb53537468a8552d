/*
 * List adapter for the messages screen that builds MessageRowView rows and chooses what a tap does
 * from where it lands horizontally. A tap in the leftmost band flips the row's Checked value, the
 * next band toggles the row's details, and a tap further right goes to the row action listener. A
 * position with no data row calls the refresh listener. rows, lastTouchEvent, actionListener and
 * pressedRecord are inherited from the base adapter.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.ui.RowListAdapter;

final class MessagesListAdapter extends RowListAdapter {

    /**
     * The owning activity.
     */
    final MessagesActivity activity;
    
    MessagesListAdapter(final MessagesActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onItemClick(AdapterView av, View v, int position, long id) {
        final int dataPosition = toDataPosition(position);
        // Check for refresh request
        if (dataPosition == -1) {
            // Call the user listener, if any
            if (actionListener != null) {
                actionListener.onRefresh();
            }
        } else {
            FieldModel model = (FieldModel) rows.get(dataPosition);
            pressedRecord = null;

            // Perform click actions or ignore when divider
            if (!model.isDivider()) {
                pressedRecord = model.getSource();

                // Toggle selection status
                if (lastTouchEvent.getX() < 60) {
                    if (!model.getValue("Checked").equals("1")) {
                        model.put("Checked", "1");
                    } else {
                        model.put("Checked", "0");
                    }
                    notifyDataSetChanged();
                    
                } else if (lastTouchEvent.getX() > 60
                        && lastTouchEvent.getX() < 120) {
                    toggleDetails(model);
                    
                } else {
                    // Call the user listener, if any
                    notifyRowAction(model);
                }
            }
        }
    }
    
    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        FieldModel model = (FieldModel) rows.get(position);

        final MessageRowView result;
        if (convertView != null && convertView instanceof MessageRowView) {
            result = (MessageRowView) convertView;
        } else {
            result = new MessageRowView(activity, parent.getContext());
        }
        result.setScreenDefinition(screenModel);
        result.bind(model);
        return result;
    }

}
