package com.calbevel.workassure.ir.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.calbevel.workassure.ir.field.ColumnValue;

import java.util.List;

/**
 * Adapter and click handler for the filter list. Each row is a ColumnValue drawn by a
 * FilterRowView, and clicking a row that is not a divider toggles its selected flag, redraws the
 * list and tells the activity the filters changed.
 */
final class FilterListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final InventoryFilterActivity activity;
    /**
     * Null until setItems is called; getCount treats null as an empty list.
     */
    List items;

    FilterListAdapter(InventoryFilterActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list after replacing
     * items.
     */
    public final void setItems(List value) {
        items = value;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        ColumnValue item = (ColumnValue)items.get(position);
        // Dividers are headings only and ignore clicks.
        if (item.isDivider())
            return;

        item.setSelected(!item.isSelected());
        notifyDataSetChanged();
        activity.onFilterChanged();
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        ColumnValue item = (ColumnValue)items.get(position);
        InventoryFilterActivity.FilterRowView view;
        // A recycled view is reused only when it is a FilterRowView; otherwise a new one is
        // created.
        if (v != null && v instanceof InventoryFilterActivity.FilterRowView)
            view = (InventoryFilterActivity.FilterRowView)v;
        else
            view = new InventoryFilterActivity.FilterRowView(parent.getContext());

        view.bind(item);
        return view;
    }

    @Override
    public final int getCount() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0; the lookup still throws for a position outside the list.
        items.get(position);
        return 0;
    }
}
