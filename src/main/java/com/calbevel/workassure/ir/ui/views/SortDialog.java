/*
 * Lets the user pick one sort key from a spinner and a direction from two radio buttons. The
 * caller supplies keys through setOptions, may preset them with setSelection, and after dismissal
 * reads getSelectedOption, isAscending and getSelectedIndex. selectedIndex is 0 from the
 * constructor and becomes -1 through the OK listener, while Cancel only dismisses, so a fresh
 * dialog reports -1 only after OK.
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
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.List;

public final class SortDialog
        extends Dialog {

    /**
     * Written by SortOkClickListener; nothing in this class changes it after construction.
     */
    int selectedIndex;
    /**
     * Null until setOptions runs; setSelection reads it, so setOptions must be called first.
     */
    private SortOptionAdapter adapter;
    private View.OnClickListener okListener;


    private View view;
    private RadioButton ascendingButton;
    private RadioButton descendingButton;
    private Spinner spinner;
    private Button okButton;
    private Button cancelButton;

    public SortDialog(Context context) {
        super(context);
        selectedIndex = 0;
        okListener = new SortOkClickListener(this);

        // Built in the constructor so setOptions and setSelection work before show; onCreate only
        // attaches it.
        view = LayoutInflater.from(context).inflate(R.layout.sort, null);
        ascendingButton = (RadioButton) view.findViewById(R.id.ascending);
        descendingButton = (RadioButton) view.findViewById(R.id.descending);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(okListener);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new SortCancelClickListener(this));
        ((TextView) view.findViewById(R.id.text_current)).setText(PhraseHelper.getPhrase("SortBy", "Sort By") + ":");
        descendingButton.setText(PhraseHelper.getPhrase("SortDescending", "Descending"));
        ascendingButton.setText(PhraseHelper.getPhrase("SortAscending", "Ascending"));
        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside touches do not close it; the back key still can, and that leaves selectedIndex
        // at its earlier value.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Sets the same label and button texts as the constructor, reading each from PhraseHelper
     * again.
     */
    private void applyLabels() {
        ((TextView) view.findViewById(R.id.text_current)).setText(PhraseHelper.getPhrase("SortBy", "Sort By") + ":");
        descendingButton.setText(PhraseHelper.getPhrase("SortDescending", "Descending"));
        ascendingButton.setText(PhraseHelper.getPhrase("SortAscending", "Ascending"));
        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
    }

    /**
     * Each call builds a new adapter, and that adapter holds the caller's list itself.
     */
    public final void setOptions(List list) {
        adapter = new SortOptionAdapter(list);
        spinner.setAdapter(adapter);
    }

    public final void setSelection(DataItem item, boolean ascending) {
        // Matching uses List.indexOf, so it goes by equals; an item not in the list gives index
        // -1.
        spinner.setSelection(adapter.indexOfItem(item));
        if (ascending) {
            ascendingButton.setChecked(true);
        } else {
            descendingButton.setChecked(true);
        }
    }

    /**
     * The spinner hands back a list element cast to DataItem, so the list given to setOptions must
     * hold only DataItem values.
     */
    public final DataItem getSelectedOption() {
        return (DataItem) spinner.getSelectedItem();
    }

    public final boolean isAscending() {
        // True only while the ascending button is checked; with neither checked it reports
        // descending.
        return ascendingButton.isChecked();
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
}
