/*
 * List adapter over the equipment IDs being reconciled, with one row view per ID. A single addMode
 * flag shared by all rows decides whether each row's button adds or removes its ID. The flag
 * starts as add, and switchToRemoveMode turns it off. Adding and removing refresh the list
 * immediately.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

final class ReconcileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final ReconcilingActivity activity;
    private boolean addMode = true;
    List<String> items = new ArrayList();

    ReconcileListAdapter(ReconcilingActivity activity){
        this.activity = activity;
    }

    private void replaceItems(List<String> items, boolean addMode) {
        this.items = items;
        this.addMode = addMode;
    }

    public final void switchToRemoveMode() {
        this.addMode = false;
    }

    /**
     * An ID that is already present is ignored, so this path never creates a duplicate. New IDs go
     * to the top: adding C to [A, B] gives [C, A, B].
     */
    public final void addItem(String newItem) {
        if(!this.containsItem(newItem)) {
            this.items.add(0, newItem);
            this.notifyDataSetChanged();
        }

    }

    /**
     * Removes the first equal entry, if there is one, and refreshes even when nothing was removed.
     */
    public final void removeItem(String itemToRemove) {
        this.items.remove(itemToRemove);
        this.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int row, long id) {
        this.notifyDataSetChanged();
    }

    @Override
    public final View getView(int row, View recycledView, ViewGroup rootView) {
        String equipmentId = this.items.get(row);
        ReconcileRowView view = null;
        if(recycledView != null && recycledView instanceof ReconcileRowView) {
            view = (ReconcileRowView)recycledView;
        } else {
            view = new ReconcileRowView(this.activity, rootView.getContext());
        }

        view.bind(equipmentId, this.addMode);
        return view;
    }

    @Override
    public final int getCount() {
        return this.items == null?0:this.items.size();
    }

    @Override
    public final Object getItem(int row) {
        return this.items.get(row);
    }

    @Override
    public final long getItemId(int row) {
        return (long)row;
    }

    /**
     * A linear scan using equals, called with the item as receiver. A null item therefore throws a
     * NullPointerException unless the list is empty.
     */
    public final boolean containsItem(String item) {
        for(String curr : this.items){
            if(item.equals(curr)){
                return true;
            }
        }
        return false;
    }
}
