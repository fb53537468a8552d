package com.calbevel.workassure.ir.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.WindowManager;
import android.widget.EditText;

import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.expression.CharacterFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helper utilities for managing EditText widgets.
 * 
 */
public final class InputFieldHelper
{
    /**
     * Returns a list of input filters determined by the data type and attributes of the associated
     * field.
     * @param field Data field.
     * @return List of filters that should be registered with the EditText widget.
     */
    public static List<InputFilter> createInputFilters(DataItem field)
    {
        List<InputFilter> filters = new ArrayList<InputFilter>();

        int maxChars = field.getMaxLength();

        // A max length of 0 means no configured limit. It is capped at 10000 characters.
        if (maxChars == 0)
        {
            maxChars = 10000;
        }

        filters.add(new InputFilter.LengthFilter(maxChars));

        String validChars = field.getValidChars();

        // The character filter is added only when the field lists valid characters.
        if (!StringUtils.isEmpty(validChars))
        {
            filters.add(new CharacterFilter(validChars));
        }

        return filters;
    }
    /**
     * Configures the EditText with the specified field content.
     * @param editor The view to be updated.
     * @param field Data field.
     */
    public static void configureInputType(EditText editor, DataItem field)
    {
        String inputType = field.getDataType();

        // Type names are matched exactly and case-sensitively. Unknown types get multi-line text
        // input.
        if ("Integer".equals(inputType) || "Long".equals(inputType))
        {
            editor.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else if ("Decimal".equals(inputType) || "Double".equals(inputType) || "Currency".equals(inputType))
        {
            // Decimal types also accept a sign and a decimal point.
            editor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

            if (field.getValidChars().length() > 0)
            {
                // Set after setInputType, which installs its own key listener and would replace
                // this one. getValidChars must not return null here.
                editor.setKeyListener(DigitsKeyListener.getInstance(field.getValidChars()));
            }
        }
        else
        {
            editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
    }
    private static void showEditDialog(Context context, EditText editor, DataItem field,
            DialogInterface.OnClickListener acceptListener, DialogInterface.OnClickListener cancelListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(field.getDisplayName());

        // Set an EditText view to get user input.
        builder.setView(editor);

        builder.setPositiveButton(PhraseHelper.getPhrase("ActionOk", "OK"), acceptListener);
        builder.setNegativeButton(PhraseHelper.getPhrase("ActionCancel", "Cancel"), cancelListener);

        AlertDialog modal = builder.create();

        // Opens the soft keyboard together with the dialog.
        modal.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        modal.show();
    }
}
