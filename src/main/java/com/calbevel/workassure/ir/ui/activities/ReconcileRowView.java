/*
 * A single row that shows one equipment ID beside an action button. The button's label and effect
 * follow the add flag set by bind. The click listener reads equipmentId and addMode from this view
 * at click time, so rebinding a recycled row changes what its button does.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class ReconcileRowView extends RelativeLayout {
    final ReconcilingActivity activity;
    protected View rowView;
    protected TextView titleView;
    protected Button actionButton;
    String equipmentId = "";
    boolean addMode = true;
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViews attaches it to the button.
     */
    private OnClickListener clickListener = new ReconcileRowClickListener(this);

    public ReconcileRowView(ReconcilingActivity activity, Context context) {
        super(context);
        this.activity = activity;
        this.initViews();
    }

    private ReconcileRowView(ReconcilingActivity activity, Context context, AttributeSet attr) {
        super(context, attr);
        this.activity = activity;
        this.initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        this.rowView = inflater.inflate(R.layout.row_reconcile, this);
        this.actionButton = (Button)this.rowView.findViewById(R.id.btn);
        this.actionButton.setOnClickListener(this.clickListener);
        this.titleView = (TextView)this.rowView.findViewById(R.id.text);
        // Placeholder title; bind overwrites it with the equipment ID.
        this.titleView.setText(PhraseHelper.getPhrase("EquipmentIdTitle", "Equip ID"));
    }

    /**
     * Until bind runs, a press acts on the empty equipmentId in add mode.
     */
    public final void bind(String equipmentId, boolean addMode) {
        this.equipmentId = equipmentId;
        this.titleView.setText(equipmentId);
        this.addMode = addMode;
        if(addMode) {
            this.actionButton.setText(PhraseHelper.getPhrase("ActionAdd", "Add"));
        } else {
            this.actionButton.setText(PhraseHelper.getPhrase("ActionRemove", "Remove"));
        }

    }
}
