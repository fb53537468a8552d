/*
 * Opens a multi-select popup of inventory equipment anchored to the reconciling activity's header.
 * It queries the "InventoryEquipment" records and keeps only those whose key is not already in the
 * activity's required list. The kept records are shown in a multi-choice list. The popup, list
 * view and list adapter are stored on the activity, where the cancel and confirm listeners created
 * here read them back. The confirm listener also receives the same request description used to
 * build the list.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.MultiChoiceAdapter;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.PopupHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ReconcileChooseClickListener implements View.OnClickListener {
    final ReconcilingActivity activity;
    ReconcileChooseClickListener(ReconcilingActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        int id = R.layout.multiselect_popup;
        View root = inflater.inflate(id, (ViewGroup)null);
        TextView title = (TextView)root.findViewById(R.id.textView3);
        title.setText(PhraseHelper.getPhrase("ChooseTitle", "Choose..."));
        // A new popup is created on every click and replaces the one the activity held before.
        this.activity.equipmentFilter = new PopupHelper(this.activity);
        this.activity.equipmentFilter.setAnchor(this.activity.headerView);
        this.activity.equipmentFilter.setContentView(root);
        List<String> keys = new ArrayList<>();
        keys.add("EquipmentID");
        // Describes the lookup column. Its getKey() supplies the field name that the filter below
        // reads from each record.
        DataItem request = new DataItem("",
                "EquipmentID",
                "",
                true,
                100,
                "",
                "",
                "EquipmentID",
                (String)null,
                keys, "EquipmentID",
                "", "", "",
                "", false);
        List<Lookup> values = PhraseHelper.queryRecords(this.activity.dataSource, "InventoryEquipment");
        List<Lookup> newValues = new ArrayList();
        Iterator iterator = values.iterator();

        // Offer only the equipment that is not in the list yet
        while(true) {
            Lookup item;
            String key;
            do {
                if(!iterator.hasNext()) {
                    this.activity.reconciledListView = (ListView)root.findViewById(R.id.list);
                    this.activity.listAdapter = new MultiChoiceAdapter(newValues, request);
                    this.activity.reconciledListView.setAdapter(this.activity.listAdapter);
                    this.activity.reconciledListView.setOnItemClickListener(this.activity.listAdapter);
                    Button cancelButton = (Button)root.findViewById(R.id.cancel);
                    cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
                    cancelButton.setOnClickListener(new ReconcilePopupCancelListener(this));
                    Button okButton = (Button)root.findViewById(R.id.ok);
                    okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
                    okButton.setOnClickListener(new ReconcilePopupConfirmListener(this, request));
                    this.activity.equipmentFilter.showAtAnchor();
                    return;
                }

                item = (Lookup)iterator.next();
                key = item.getValue(request.getKey());
            } while(this.activity.requiredAdapter.containsItem(key));

            newValues.add(item);
        }
    }
}
