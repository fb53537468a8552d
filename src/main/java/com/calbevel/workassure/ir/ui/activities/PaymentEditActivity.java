package com.calbevel.workassure.ir.ui.activities;

import java.util.Iterator;
import java.util.List;

import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.FieldChangeListener;
import com.calbevel.workassure.ir.ui.RowViewFactory;

/**
 * This class gives user a single Payment for editing.
 */
public class PaymentEditActivity extends BaseEditActivity {
        
    static final String TAG = PaymentEditActivity.class.getSimpleName();
        
    // Keeps track of our special adjustments for the rows.
    private RowViewFactory typeListener;
    private FieldChangeListener formListener;
           
    public PaymentEditActivity() {
        // The listeners are created once per instance and attached to the adapter on every
        // refresh.
        typeListener = new PaymentExpirationViewFactory(this);
        formListener = new PaymentEditListener(this);
    }
    
    /**
     * Attaches the payment specific listeners to the adapter.
     */
    @Override
    protected final void onRefresh() {
        super.onRefresh();
        // These are attached after super.onRefresh(), which sets up the adapter they are attached
        // to.
        adapter.setSelectionListener(formListener);
        adapter.addRowRenderer(typeListener);
    }

    @Override
    protected final void loadData() {
        super.loadData();
        // updateFieldsForPaymentType reads the adapter rows, so it must run after super.loadData().
        updateFieldsForPaymentType();
    }
    
    /**
     * Find the field with the given name in the list.
     */
    private static FieldViewModel findField(List<FieldViewModel> list, String fieldName) {
        // Linear search: the first row with a matching name wins, and the result is null when no
        // row matches.
        Iterator<FieldViewModel> iterator = list.iterator();
        while (iterator.hasNext()) {
            FieldViewModel model = iterator.next();
            if (model.getFieldName().equals(fieldName)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Shows the card fields only for payment category 4, shows the ID number and makes it
     * editable for every category but 1 (cash), and refreshes the list if anything changed.
     */
    final void updateFieldsForPaymentType() {
                
        boolean changed = false;
        boolean visible = false;        
        List<FieldViewModel> rowList = adapter.getRows();
        FieldViewModel typeField = findField(rowList, "PaymentTypeList");
        if (typeField != null) {
            Lookup model = typeField.getModel();
            // With no selected model, the fields keep their state and the list is not refreshed.
            if (model == null) {
                return;
            }
            // The category is compared as text, so only the exact string "4" shows the card
            // fields.
            visible = model.getValue("paymentcategory").equals("4");
            
            // Are we changing anything?
            FieldViewModel expiringField = findField(rowList, "PaymentCardExpiration");
            FieldViewModel holderField = findField(rowList, "PaymentCardHolder");
            if (expiringField.isVisible() != visible) {
                changed = true;
            }
            if (holderField.isVisible() != visible) {
                changed = true;
            }

            // Now make the changes.
            expiringField.setVisible(visible);
            holderField.setVisible(visible);
            
            FieldViewModel number = findField(rowList, "PaymentIDNumber");
            // The ID number is required, so shown and editable, for every category but cash ("1").
            boolean readOnly = model.getValue("paymentcategory").equals("1");
            if (number.getField().isReadOnly() != readOnly) {
                changed = true;
            }
            number.getField().setReadOnly(readOnly);
            if (number.getField().isVisible() == readOnly) {
                changed = true;
            }
            number.getField().setVisible(!readOnly);
            
        }
        // The list is redrawn only when a visibility or read-only flag actually changed.
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }
    
}
