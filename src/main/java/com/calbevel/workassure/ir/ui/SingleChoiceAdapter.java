/*
 * Single-select list adapter over Lookup items. A click stores the item as selectedItem, tells the
 * registered SelectionListener and redraws. getView ticks the row whose item equals the selection.
 * Each row shows the item's StatusDesc and carries its Status value as the view tag.
 */
package com.calbevel.workassure.ir.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.framework.model.Lookup;

import java.lang.ref.WeakReference;
import java.util.List;

final public class SingleChoiceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    /**
     * Held weakly, so the adapter does not keep the listener alive. Callers must keep their own
     * reference, or callbacks silently stop once the listener is collected.
     */
    private WeakReference listenerRef;
    private List items;
    private Lookup selectedItem;

    public SingleChoiceAdapter(List items)
    {
        this.items = null;
        selectedItem = null;
        this.items = items;
    }

    final public void setSelectionListener(SelectionListener listener)
    {
        listenerRef = new WeakReference(listener);
    }

    public final Lookup getSelectedItem()
    {
        return selectedItem;
    }

    /**
     * Sets the selection without notifying the listener or redrawing; call notifyDataSetChanged to
     * update the visible rows.
     */
    public final void setSelectedItem(Lookup value)
    {
        selectedItem = value;
    }

    final public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        selectedItem = (Lookup) items.get(position);
        
        if (listenerRef != null)
        {
            // If the reference has been cleared, the callback is skipped, but the selection and
            // redraw still happen.
            SelectionListener listener = (SelectionListener) listenerRef.get();
            
            if (listener != null)
                listener.onSelected(selectedItem);
        }
        
        notifyDataSetChanged();
    }

    final public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    final public Object getItem(int position)
    {
        return items != null ? items.get(position) : null;
    }

    final public long getItemId(int position)
    {
        return position;
    }

    final public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;

        if (items == null)
            view = null;
        else 
        {
            Lookup item = (Lookup)items.get(position);
            
            String statusDesc = item.getValue("StatusDesc");
            
            // Missing values become empty strings, so the row text and tag are never null.
            if (statusDesc == null)
                statusDesc = "";
            
            String tag = item.getValue("Status");
            
            if (tag == null)
                tag = "";
      
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.simple_list_item_single_choice, null);
            }
            
            CheckedTextView text = (CheckedTextView)convertView.findViewById(R.id.text1);
            text.setText(statusDesc);
            convertView.setTag(tag);
            text.setChecked(item.equals(selectedItem));      
            view = convertView;
        }

        return view;
    }
}
