/*
 * Spinner adapter for the truck list in TruckStatusDialog. It keeps the base item handling but
 * renders each truck as one text line built from the descriptor's display columns, and it uses
 * that same line in the drop-down list.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.Iterator;
import java.util.List;

final class TruckIdAdapter extends SortedItemAdapter
{
  final TruckStatusDialog owner;

  TruckIdAdapter(TruckStatusDialog dialog, List list, DataItem dataItem)
  {
    super(list, dataItem);
    this.owner = dialog;
  }

  @Override
  protected final void sortItems()
  {
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (this.items == null)
    {
      	return null;
    }
    Lookup lookup = (Lookup)this.items.get(position);
    StringBuilder builder = new StringBuilder("");
    // spare vehicles are marked with a leading asterisk
    if (lookup.getValue("SpareVehicle").equals("1"))
    {
      	builder.append("* ");
    }
    // This marks where the column text begins, so the asterisk prefix never triggers a separator.
    // For example, columns TruckID and Name with the values T12 and Van give "* T12 - Van" for a
    // spare vehicle and "T12 - Van" otherwise.
    int start = builder.length();
    Iterator iterator = this.descriptor.getDataSrcDisplayColumns().iterator();
    while (iterator.hasNext())
    {
      String column = (String)iterator.next();
      if (builder.length() > start)
      {
        builder.append(" - ");
      }
      builder.append(lookup.getValue(column));
    }
    // A row is inflated only when no recycled view is passed in.
    if (convertView == null)
    {
      	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item, null);
    }
    ((TextView)convertView.findViewById(R.id.text1)).setText(builder.toString());
    convertView.setTag(this.items);
    return convertView;
  }

  @Override
  public final View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    return getView(position, convertView, parent);
  }
}
