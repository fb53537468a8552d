/*
 * Supplies DataItem rows to a spinner, showing each item's display name and tagging each row view
 * with the item id. A null list reads as empty, and a null name or id becomes an empty string.
 * onItemClick stores the clicked item and refreshes the views, though getView does not read that
 * stored item.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;

import java.util.List;

public final class SortOptionAdapter
        extends BaseAdapter
        implements android.widget.AdapterView.OnItemClickListener {

    public SortOptionAdapter(List items) {
        this.items = null;
        selectedItem = null;
        this.items = items;
    }

    private DataItem getSelectedItem() {
        return selectedItem;
    }

    public final int indexOfItem(DataItem item) {
        // List.indexOf matches by equals and returns -1 when the item is absent.
        return items.indexOf(item);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        selectedItem = (DataItem) items.get(position);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are the positions themselves, so they follow list order rather than item identity.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }
        DataItem item = (DataItem) items.get(position);
        String displayName = item.getDisplayName();
        String value = displayName != null ? displayName : "";
        String itemId = item.getItemId();
        String tag = itemId == null ? "" : itemId;
        // A recycled view is reused as is; only its text and tag are overwritten below.
        if (convertView == null) {
            // Inflated without a parent; the caller of getView attaches the returned view.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item, null);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(value);
        convertView.setTag(tag);
        return convertView;
    }

    private List items;
    private DataItem selectedItem;
}
