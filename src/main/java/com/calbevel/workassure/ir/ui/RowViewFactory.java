package com.calbevel.workassure.ir.ui;

import android.view.View;
import android.view.ViewGroup;

import com.calbevel.workassure.ir.field.FieldViewModel;

/**
* Interface implemented by any view that is responsible for creating a row display by binding a field to a
* user interface type and displaying the value of the bound field within the resulting widget.
* 
*/
public interface RowViewFactory
{
    /**
     * Reports whether this factory builds the view for the row.
     */
    public boolean handlesRow(FieldViewModel row);

    /**
     * Builds the row view for a node inside parent.
     */
    public View createRowView(FieldViewModel node, View convertView, ViewGroup parent);
}
