/*
 * Renders one message in the messages list as a checkable row. The row has a primary line and a
 * secondary line built from the screen definition's label templates, an importance icon, bold text
 * for unread inbox messages, and a check mark taken from the row's Checked value.
 * setScreenDefinition must be called before bind. bind chooses the summary, detail or edit list
 * format from the model's view mode. The owning activity supplies the two icons and the inbox
 * flag, and MessagesListAdapter sets the definition and binds on every getView.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ListDefinition;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.field.ViewMode;
import com.calbevel.workassure.ir.ui.LabelTemplateRenderer;

import java.util.MissingFormatArgumentException;

final class MessageRowView extends RelativeLayout {

    /**
     * The owning activity.
     */
    final MessagesActivity activity;
    
    /**
     * The current entry row displayed.
     */
    protected FieldModel fieldModel;

    /**
     * The root view instance.
     */
    protected View rootView;

    /**
     * Text views.
     */
    protected TextView primaryText;
    protected TextView secondaryText;

    /**
     * Check box for selection.
     */
    protected CheckedTextView checkBox;

    /**
     * The screen definition instance.
     */
    protected ScreenDefinition screenDefinition;

    public MessageRowView(final MessagesActivity messages, final Context context) {
        super(context);
        this.activity = messages;
        initViews();
    }

    private MessageRowView(final MessagesActivity messages, 
                          final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.activity = messages;
        initViews();
    }

    private void initViews() {
        // Inflates row_checked into this layout and caches its check box and two text views for
        // later binds.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.row_checked, this);

        checkBox = (CheckedTextView) rootView.findViewById(R.id.checkBox1);

        primaryText = (TextView) rootView.findViewById(R.id.text_primary);
        secondaryText = (TextView) rootView.findViewById(R.id.text_secondary);
    }

    /**
     * Maps the view mode to the matching list format of the screen definition; any other mode
     * yields null.
     */
    private ListDefinition getFieldDefinition(final ViewMode mode) {
        ListDefinition result = null;
        switch (mode) {
        case SUMMARY:
            result = screenDefinition.getSummaryList();
            break;
        case DETAILS:
            result = screenDefinition.getDetailList();
            break;
        case EDIT:
            result = screenDefinition.getEditList();
            break;
        default:
            break;
        }
        return result;
    }

    public final void setScreenDefinition(
            final ScreenDefinition screenDefinition) {
        this.screenDefinition = screenDefinition;
    }

    public final void bind(final FieldModel model) {
        // Binding without a definition stops here with an explicit message, before any template is
        // read.
        if (screenDefinition == null) {
            throw new MissingFormatArgumentException("Screen definition missing");
        }

        // Grab the current model to hold scope
        fieldModel = model;

        ViewMode mode = fieldModel.getMode();
        // fieldDefinition is null for a mode other than SUMMARY, DETAILS or EDIT, and reading its
        // formats would then throw.
        ListDefinition fieldDefinition = getFieldDefinition(mode);

        // Set text details for the left primary text
        String template = fieldDefinition.getPrimaryLeftFormat();
        // Fills the primary-left template from the model's values and the screen's data items.
        String labelText = LabelTemplateRenderer.renderTemplate(
                                    fieldModel, 
                                    screenDefinition.getDataItems(),
                                    template, "");
        primaryText.setText(labelText);

        String importance = fieldModel.getValue("Importance");
        
        // Importance "1" shows the activity's high icon and "3" its low icon. Every other value
        // clears the icon, which matters when a recycled row previously showed one.
        if ("1".equals(importance)) {
            primaryText.setCompoundDrawablesWithIntrinsicBounds(
                    activity.highImportanceIcon, null, null, null);
        } else if ("3".equals(importance)) {
            primaryText.setCompoundDrawablesWithIntrinsicBounds(
                    activity.lowImportanceIcon, null, null, null);
        } else {
            primaryText.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, null);
        }
        
        // Check for attributes to specify if the text should be unbold
        boolean isMSGRead = fieldModel.getValue("MessageStatus").equals("1");
        // Messages from the UserSentMessage data source count as read, whatever their
        // MessageStatus is.
        boolean isUserSentMessage = screenDefinition.getDataSourceId().equals("UserSentMessage");
        
        if (isUserSentMessage) {
            isMSGRead = true;
        }
        
        // Bold is used only for an unread message while the activity shows the inbox. For example,
        // MessageStatus "0" is bold in the inbox, and the same message is medium weight elsewhere.
        if (isMSGRead || !activity.isInbox) {
            primaryText.setTextAppearance(getContext(), R.style.TextMedium);
        } else {
            primaryText.setTextAppearance(getContext(), R.style.TextMedium_Bold);
        }
        // The colour is set after the appearance because setTextAppearance can also change the
        // text colour; setting it last keeps text_dark in both styles.
        primaryText.setTextColor(getResources().getColor(R.color.text_dark));
        
        // Set text details for the left secondary text
        template = fieldDefinition.getSecondaryLeftFormat();
        labelText = LabelTemplateRenderer.renderTemplate(fieldModel,
                                                        screenDefinition.getDataItems(), 
                                                        template, "");
        secondaryText.setText(labelText);

        // Set check box field from row attribute
        final String checked = fieldModel.getValue("Checked");
        // Any Checked value other than "1" shows the box unchecked.
        checkBox.setChecked(checked.equals("1"));
    }

}
