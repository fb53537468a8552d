/*
 * Callback contract with a refresh event, plus add and remove events that each carry one
 * FieldModel.
 */
package com.calbevel.workassure.ir.ui;

import com.calbevel.workassure.ir.field.FieldModel;

public interface ItemActionListener
{
    void onRefresh();
    void onAdd(FieldModel item);
    void onRemove(FieldModel item);
}
