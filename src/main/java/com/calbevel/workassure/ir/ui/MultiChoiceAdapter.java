/*
 * Multi-select list adapter over Lookup items. The selection is kept in selectedItems, can be
 * seeded from a comma-separated value string by selectByValues, and is toggled by onItemClick.
 * getView renders each row as the descriptor's display columns joined by dashes and ticks rows
 * whose item is in the selection. Every change calls notifyDataSetChanged so the visible check
 * marks update.
 */
package com.calbevel.workassure.ir.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.views.SortedItemAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final public class MultiChoiceAdapter extends SortedItemAdapter
{
    /**
     * Holds the selected Lookup objects, with membership tested by equals. getSelectedItems
     * returns this same list, so callers see later changes.
     */
    protected List selectedItems = new ArrayList();
    
    public MultiChoiceAdapter(List items, DataItem descriptor)
    {
        super(items, descriptor);
    }
    
    /**
     * Splits on commas without trimming, so "A, C" yields "A" and " C". Each item's foreign-key
     * field is then matched exactly; for example, "A,C" over items A, B and C selects A and C.
     * Matches are added to any existing selection, and an empty string changes nothing.
     */
    final public void selectByValues(String values)
    {
        if (!StringUtils.isEmpty(values))
        {
            String[] valueArray = values.split(",");
            String displayField = descriptor.getForeignKey();
            
            Iterator it = items.iterator();
            
            while (it.hasNext())
            {
                Lookup item = (Lookup) it.next();
                
                String valueToCompare = item.getValue(displayField);
                
                for (int i = 0; i < valueArray.length; i++)
                {
                    if (valueArray[i].equals(valueToCompare))
                        selectedItems.add(item);
                }
            }
            
            notifyDataSetChanged();
        }
    }
    
    final public List getSelectedItems()
    {
        return selectedItems;
    }
    
    /**
     * Toggles the clicked item into or out of the selection, then redraws.
     */
    final public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Lookup item = (Lookup) items.get(position);
        
        if (selectedItems.contains(item))
            selectedItems.remove(item);
        else
            selectedItems.add(item);
            
        notifyDataSetChanged();
    }
    
    final public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        if (items == null)
            view = null;
        else 
        {
            Lookup item = (Lookup) items.get(position);
            
            // Show all display fields, separated by a dash
            List fields = descriptor.getDataSrcDisplayColumns();
        
            // Joins the display columns with " - ", so values 12 and Pump give "12 - Pump". The
            // dash is skipped while the text is still empty, so an empty first value adds no
            // leading separator.
            StringBuilder sb = new StringBuilder("");
        
            Iterator it = fields.iterator();
            
            while (it.hasNext())
            {
                if (sb.length() > 0)
                    sb.append(" - ");
                    
                sb.append(item.getValue((String) it.next()));
            }
            
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.simple_list_item_multi_choice, null);
            }
    
            CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.text1);
            text.setText(sb.toString());
            convertView.setTag(items);
            text.setChecked(selectedItems.contains(item));
            view = convertView;
        }
        
        return view;
    }
}
