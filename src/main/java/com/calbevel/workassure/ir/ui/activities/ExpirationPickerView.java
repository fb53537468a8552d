/*
 * Row view that edits a card expiration kept in a field model as a string with the year, a dash
 * and the month, using one spinner for the month and one for the year. bind moves the spinners to
 * the stored value. Every spinner selection writes the combined value back to the field and, while
 * the activity has rows, enables the activity's save button. The year list starts at the current
 * year, so a stored year maps to a spinner index by subtracting the current year.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class ExpirationPickerView extends LinearLayout implements AdapterView.OnItemSelectedListener {
    final PaymentEditActivity activity;
    protected View root;
    /**
     * Field being edited. bind sets it and onItemSelected writes to it, so bind must run before a
     * selection event reaches this view.
     */
    protected FieldViewModel payment;
    protected Spinner monthSpinner;
    protected Spinner yearSpinner;

    public ExpirationPickerView(PaymentEditActivity activity, Context context) {
        super(context);
        this.activity = activity;
        this.initViews();
    }

    private ExpirationPickerView(PaymentEditActivity activity, Context context, AttributeSet attr) {
        super(context, attr);
        this.activity = activity;
        this.initViews();
    }

    /**
     * Inflates the row layout into this view and fills both spinners. The month entries are the
     * zero-padded strings "01" to "12", so spinner index i holds month i + 1.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        this.root = inflater.inflate(R.layout.row_cc_expiration, this);
        TextView textView = (TextView)this.root.findViewById(R.id.text_primary);
        textView.setText("* " + PhraseHelper.getPhrase("Expiration", "Expiration"));
        List<String> monthStrings = new ArrayList<>();
        monthStrings.add("01");
        monthStrings.add("02");
        monthStrings.add("03");
        monthStrings.add("04");
        monthStrings.add("05");
        monthStrings.add("06");
        monthStrings.add("07");
        monthStrings.add("08");
        monthStrings.add("09");
        monthStrings.add("10");
        monthStrings.add("11");
        monthStrings.add("12");
        this.monthSpinner = (Spinner)this.root.findViewById(R.id.month);
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this.getContext(), R.layout.simple_spinner_item, monthStrings);
        this.monthSpinner.setAdapter(monthAdapter);
        this.monthSpinner.setOnItemSelectedListener(this);
        List<String> yearStrings = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // The current year and the nine following years
        for(int i = 0; i < 10; i++) {
            // The list starts at the current year. In 2025 it runs from 2025 to 2034.
            int year = cal.get(Calendar.YEAR) + i;
            String yearStr = String.valueOf(year);
            yearStrings.add(yearStr);
        }

        this.yearSpinner = (Spinner)this.root.findViewById(R.id.year);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this.getContext(), R.layout.simple_spinner_item, yearStrings);
        this.yearSpinner.setAdapter(yearAdapter);
        this.yearSpinner.setOnItemSelectedListener(this);
    }

    /**
     * A value such as "Y-03" selects month index 2, and a year two above the current one selects
     * year index 2. A year before the current one, or past the end of the list, leaves the year
     * spinner where it was. A value without exactly one dash leaves both spinners unchanged. A
     * non-numeric part is logged and stops the parse there, so a bad year still leaves the month
     * applied. An empty value resets both spinners to their first entries.
     */
    public final void bind(FieldViewModel payment) {
        this.payment = payment;
        String paymentValue = payment.getValue();
        if(!StringUtils.isEmpty(paymentValue)) {
            // Stored value has the form year-month
            String[] parts = paymentValue.split("-");
            if(parts.length == 2) {
                try {
                    int month = Integer.parseInt(parts[1]);
                    this.monthSpinner.setSelection(month - 1);
                    Calendar cal = Calendar.getInstance();
                    int year = Integer.parseInt(parts[0]);
                    int defaultYear = cal.get(Calendar.YEAR);
                    int difference = year - defaultYear;
                    if(difference >= 0 && difference < this.yearSpinner.getCount()) {
                        this.yearSpinner.setSelection(difference);
                    }
                } catch (NumberFormatException ex) {
                    Log.e(PaymentEditActivity.TAG, ex.toString());
                }
            }
        } else {
            this.monthSpinner.setSelection(0);
            this.yearSpinner.setSelection(0);
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String month = this.monthSpinner.getSelectedItem().toString();
        String year = this.yearSpinner.getSelectedItem().toString();
        String newValue = year + "-" + month;
        this.payment.setValue(newValue);
        if(this.activity.hasRows()) {
            this.activity.saveButton.setEnabled(true);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
