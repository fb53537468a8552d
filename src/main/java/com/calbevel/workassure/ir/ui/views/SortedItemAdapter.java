/*
 * Backs a spinner or list with Lookup rows. Each row is shown as text built from the descriptor's
 * display columns. The constructor can sort the list in place, choosing numeric or text order from
 * the descriptor's data type. Both comparators call formatItem on this adapter. Click and
 * selection callbacks record the chosen row in selectedItem, which callers read through
 * getSelectedItem.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SortedItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
    protected List     items                  = null;
    private Lookup     selectedItem           = null;
    protected DataItem descriptor             = null;
    /**
     * Field initializers run before the constructor body, so both comparators exist by the time
     * sortItems runs.
     */
    private Comparator textComparator         = new TextItemComparator(this);
    private Comparator numericComparator      = new NumericItemComparator(this);

    public SortedItemAdapter(List items, DataItem descriptor, boolean sort)
    {
        this.items = items;
        // The descriptor must be set before sortItems, because the comparators read it through
        // formatItem. Collections.sort then reorders the caller's own list.
        this.descriptor = descriptor;
        if (sort)
            sortItems();
    }
    
    public SortedItemAdapter(List items, DataItem descriptor)
    {
        this(items, descriptor, true);
    }    
    
    protected void sortItems()
    {
        // Only these five exact, case-sensitive type names choose numeric order. Any other value,
        // such as "String" or "integer", falls to text order.
        if (descriptor.getDataType().equals("Integer") || descriptor.getDataType().equals("Double") || descriptor.getDataType().equals("Long") ||
			    descriptor.getDataType().equals("Decimal") || descriptor.getDataType().equals("Currency")) 
        {
            Collections.sort(items, numericComparator);
        }
        else
            Collections.sort(items, textComparator);        
    }
    
    public final Lookup getSelectedItem() { 
        return selectedItem; 
    }
    
    public final DataItem getDescriptor() {
        return descriptor; 
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) { 
        // A click also calls notifyDataSetChanged so the views redraw. Selection through
        // onItemSelected only stores the item.
        selectedItem = (Lookup)items.get(position);
        this.notifyDataSetChanged();
    }
    
    public void onItemSelected(AdapterView parent, View view, int position, long id) { 
        selectedItem = (Lookup)items.get(position);
    }

    public void onNothingSelected(AdapterView parent) { 
        selectedItem = null;
    }

    /**
     * A null list reports zero rows, so the widget asks for no views.
     */
    public int     getCount()              { return items == null ? 0 : items.size(); }
    public Object  getItem(int position)   { return items == null ? null : items.get(position); }
    /**
     * The row id is its position, which changes when the list is reordered.
     */
    public long    getItemId(int position) { return position; }
    
    /**
     * Joins the item's values for each display column with " - ". Columns "code" and "name"
     * holding "7" and "Bolt" give "7 - Bolt". The separator is only added once something has been
     * appended, so an empty first value followed by "Bolt" gives just "Bolt". An empty column list
     * gives "".
     */
    public final String formatItem(Lookup item)
    {
        String result;        
        StringBuilder sb = new StringBuilder("");        
        
        Iterator iter = descriptor.getDataSrcDisplayColumns().iterator();
        while (iter.hasNext())
        {
            if (sb.length() > 0) 
                sb.append(" - ");
            sb.append(item.getValue((String)iter.next()));
        }        
        result = sb.toString();
        return result;        
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) 
    {
        TextView tv;
        if (items == null)
            return null;
        
        String text = formatItem((Lookup)items.get(position));        
        
        // A recycled view is reused and only relabelled; a layout is inflated only when none is
        // passed in.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item_single_choice, null);
        
        tv = (TextView)convertView.findViewById(R.id.text1);
        tv.setText(text);        
        // Every row is tagged with the whole item list, not with its own item.
        convertView.setTag(items);
        return convertView;
    }    
        
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        TextView tv;
        
        // A negative position draws the "Choose..." prompt, using a freshly inflated platform
        // spinner layout rather than a recycled view.
        if (position < 0)
        {
            LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
            tv = (TextView)li.inflate(android.R.layout.simple_spinner_item, parent, false);
            convertView = tv;
            tv.setText(PhraseHelper.getPhrase("ChooseTitle", "Choose..."));
        }
        else
        {        
    		String text = formatItem((Lookup)items.get(position));        
    
    		if (convertView == null)
    		{
    			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item, null);            
    		}		        
    		tv = (TextView)convertView.findViewById(R.id.text1);
    		tv.setText(text);        
    		convertView.setTag(items);            
        }
        
        return convertView;
    }
}
