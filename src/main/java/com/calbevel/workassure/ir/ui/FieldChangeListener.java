/*
 * Receives notice when the fields are cleared or when a single field changes.
 */
package com.calbevel.workassure.ir.ui;

import com.calbevel.workassure.ir.field.FieldViewModel;

public interface FieldChangeListener
{
    public void onCleared();

    public void onFieldChanged(FieldViewModel field);
}
