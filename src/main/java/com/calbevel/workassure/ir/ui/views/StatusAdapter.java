/*
 * Status spinner adapter for TruckStatusDialog that keeps the base SortedItemAdapter behaviour but
 * replaces its sortItems hook with an empty one.
 */
package com.calbevel.workassure.ir.ui.views;

import java.util.List;

import com.calbevel.workassure.ir.businesslogic.api.DataItem;

final class StatusAdapter extends SortedItemAdapter
{
  final TruckStatusDialog owner;

  StatusAdapter(TruckStatusDialog dialog, List list, DataItem dataItem)
  {
    super(list, dataItem);
    this.owner = dialog;
  }

  @Override
  protected final void sortItems()
  {
  }
}
