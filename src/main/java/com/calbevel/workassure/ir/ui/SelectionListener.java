/*
 * Callback that receives the Lookup a SingleChoiceAdapter user clicked.
 */
package com.calbevel.workassure.ir.ui;

import com.calbevel.workassure.ir.framework.model.Lookup;

public interface SelectionListener
{
    void onSelected(Lookup item);
}
