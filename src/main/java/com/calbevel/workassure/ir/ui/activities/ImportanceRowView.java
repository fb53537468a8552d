/*
 * Displays one field row of the message view as a label and a value, with an icon beside the value
 * that reflects the message's Importance. The row inflates its layout into itself and loads both
 * icons once, at construction. After that, bind can be called again and again to show another
 * field. The importance is read from the owning activity's record, not from the bound field, so
 * the icon follows whichever record the activity holds at bind time.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.field.FieldViewModel;

final class ImportanceRowView extends LinearLayout {

    /**
     * The Activity instance.
     */
    final MessageViewActivity activity;
    
    /**
     * The current entry row displayed.
     */
    protected FieldViewModel row;

    /**
     * The root view instance.
     */
    protected View rowView;

    /**
     * Text views.
     */
    protected TextView primaryText;
    protected TextView secondaryText;

    /**
     * Icons
     */
    protected Drawable lowIcon;
    protected Drawable highIcon;
    
    public ImportanceRowView(final MessageViewActivity activity, final Context context) {
        super(context);
        this.activity = activity;
        initViews();
    }

    private ImportanceRowView(final MessageViewActivity activity, final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        // With this view passed as the root, the inflated layout is attached here and inflate
        // returns this view, so rowView is the row itself.
        rowView = LayoutInflater.from(getContext()).inflate(
                R.layout.row_edit, this);

        primaryText = (TextView) rowView.findViewById(R.id.text_primary);
        secondaryText = (TextView) rowView.findViewById(R.id.text_secondary);

        lowIcon = getContext().getResources().getDrawable(
                R.drawable.low_importance);
        highIcon = getContext().getResources().getDrawable(
                R.drawable.high_importance);
    }

    public final void bind(final FieldViewModel entry) {
        row = entry;

        // Set text details
        final String labelText = entry.getField().getDisplayName();
        final String valueText = entry.getValue();

        primaryText.setText(labelText);
        secondaryText.setText(valueText);

        final String importance = activity.record.getValue("Importance");
        Drawable icon = null;
        // Importance "1" selects the high icon and "3" selects the low icon. Any other value,
        // including null, leaves icon null.
        if ("1".equals(importance)) {
            icon = highIcon;
        }
        if ("3".equals(importance)) {
            icon = lowIcon;
        }
        // Passing a null icon removes any icon left from an earlier bind when this view is reused.
        secondaryText.setCompoundDrawablesWithIntrinsicBounds(icon, null,
                null, null);
    }

}
