/*
 * Popup with a DatePicker and OK/Cancel buttons that keeps the chosen date at or after a minimum.
 * DateChangeListener updates selectedDate on each pick and clamps it to minDate. The button
 * listeners set result before dismissing. setMinDate must be called before the user can change the
 * date, since the change listener reads minDate.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.Date;

public final class DateSelectorDialog extends Dialog {

    public static final int RESULT_CANCEL = 0;

    public static final int RESULT_OK = 1;

    /**
     * Changed in place by DateChangeListener; setSelectedDate stores the caller's Date without
     * copying, so that object changes too.
     */
    Date selectedDate;

    Date minDate;

    int result = RESULT_CANCEL;

    private DatePicker datePicker;

    private Button okButton;

    private Button cancelButton;

    private View contentView;

    private DatePicker.OnDateChangedListener dateChangeListener = new DateChangeListener(this);

    private View.OnClickListener okClickListener = new ConfirmClickListener(this);

    private View.OnClickListener cancelClickListener = new CancelClickListener(this);

    public DateSelectorDialog(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popup_date_selector, null);

        datePicker = (DatePicker) contentView.findViewById(R.id.picker);
        cancelButton = (Button) contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        okButton = (Button) contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(okClickListener);

        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setCanceledOnTouchOutside(false);
    }

    public final void setSelectedDate(Date _selectedDate) {
        // A null date means the current time.
        if (_selectedDate == null)
            _selectedDate = new Date();

        selectedDate = _selectedDate;
        updateDatePicker(_selectedDate);

    }

    final void updateDatePicker(Date _selectedDate) {
        // Date counts years from 1900, so 1900 is added back. Months are 0-based in both Date and
        // DatePicker and pass through unchanged. init also registers dateChangeListener again.
        datePicker.init(_selectedDate.getYear() + 1900, _selectedDate.getMonth(), _selectedDate.getDate(), dateChangeListener);
    }

    public final void setMinDate(Date _minDate) {
        minDate = _minDate;
    }

    public final Date getSelectedDate() {
        return selectedDate;
    }

    public final int getResult() {
        return result;
    }
}
