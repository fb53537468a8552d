/*
 * Navigation list adapter over TreeNode items. Each row shows the node's description, and a row
 * click hands the node to the MenuManager given at construction, which navigates to it. setItems
 * replaces the whole list and redraws.
 */
package com.calbevel.workassure.ir.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.field.TreeNode;

import java.util.ArrayList;

final public class NavAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    protected ArrayList items;
    protected View.OnClickListener itemClickListener;
    /**
     * Created once per adapter. It reads itemClickListener on every click, so changing that field
     * later needs no new forwarder.
     */
    protected View.OnClickListener forwardingClickListener = new ForwardingClickListener(this);
    protected MenuManager apiContext;
    
    public NavAdapter(MenuManager api)
    {
        apiContext = api;
    }
    
    final public void setItems(ArrayList forms)
    {
        items = forms;
        notifyDataSetChanged();
    }
    
    private void setClickListener(View.OnClickListener clickListener)
    {
        itemClickListener = clickListener;
    }
    
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        TreeNode item = (TreeNode) items.get(position);
        apiContext.navigate(view.getContext(), item, false);
    }
    
    final public int getCount()
    {
        // Before setItems is called the list is null, which counts as empty.
        int count = (items != null)? items.size() : 0;
        
        return count;
    }

    final public Object getItem(int position)
    {
        return items.get(position);
    }

    final public long getItemId(int position)
    {
        return position;
    }
    
    final public View getView(int position, View convertView, ViewGroup parent)
    {
        TreeNode treeNode = (TreeNode) items.get(position);

        View view = convertView;
        
        // Reuses the recycled row when one is given and inflates nav_row only otherwise.
        if (view == null)
            view = View.inflate(parent.getContext(), R.layout.nav_row, null);

        TextView description = (TextView) view.findViewById(R.id.text_primary);
        description.setText(treeNode.getDescription());

        return view;
    }
}
