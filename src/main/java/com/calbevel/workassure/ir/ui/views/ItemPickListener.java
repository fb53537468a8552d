/*
 * Forwards a click on one popup row to the navigation view's acceptItem, passing the row this
 * listener was built with; NavigationItemClickListener2 creates one instance for each listed node.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.ui.RowViewModel;

final class ItemPickListener
  implements View.OnClickListener
{
  final NavigationItemClickListener2 parent;
  final RowViewModel item;
  
  ItemPickListener(NavigationItemClickListener2 paramNavigationItemClickListener2, RowViewModel paramRowViewModel)
  {
    this.parent = paramNavigationItemClickListener2;
    this.item = paramRowViewModel;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    this.parent.view.acceptItem(this.item);
  }
}
