/*
 * Handles clicks on the navigation bar's controls by mapping the clicked control to a stack level
 * and then listing that level's sibling nodes in a popup anchored to the control. Rows for nodes
 * already on the stack are marked selected. Picking a row goes back to the view through
 * ItemPickListener.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.field.TreeNode;
import com.calbevel.workassure.ir.ui.ActionPopup;
import com.calbevel.workassure.ir.ui.RowViewModel;

import java.util.ArrayList;
import java.util.Iterator;

final class NavigationItemClickListener2
  implements View.OnClickListener
{
  final NavigationView view;
  
  NavigationItemClickListener2(NavigationView paramNavigationView)
  {
    this.view = paramNavigationView;
  }
  
  @Override
  public final void onClick(View clickedView)
  {
    // Work out which stack level (1-based) the clicked button stands for
    int i = 2;
    int j = 1;
    int k = 0;
    // At level 1 only navText is valid and it means level 1. At level 2 primaryButton means 1 and
    // navText means 2.
    if (this.view.apiSession.getCurrentMenuLevel() == 1)
    {
      if ((clickedView == this.view.primaryButton) || (clickedView == this.view.secondaryButton)) {
        throw new IndexOutOfBoundsException("Should not be possible to click this button");
      }
      if (clickedView == this.view.navText) {
        k = 1;
      }
    }
    if (this.view.apiSession.getCurrentMenuLevel() == 2)
    {
      if (clickedView == this.view.secondaryButton) {
        throw new IndexOutOfBoundsException("Should not be possible to click this button");
      }
      if (clickedView == this.view.primaryButton) {
        k = 1;
      }
      if (clickedView == this.view.navText) {
        k = 2;
      }
    }
    // At level 3 the defaults resolve by elimination: primaryButton keeps j at 1 and copies it
    // into i, secondaryButton leaves i at its initial 2, and navText sets 3.
    if (this.view.apiSession.getCurrentMenuLevel() == 3)
    {
      if (clickedView != this.view.primaryButton) {
        j = k;
      }
      if (clickedView != this.view.secondaryButton) {
        i = j;
      }
      if (clickedView == this.view.navText) {
        i = 3;
      }
    }
    else
    {
      i = k;
    }
    ArrayList stack = this.view.getStack();
    // Each click replaces itemsPanel with a new popup, so rows from an earlier popup are not
    // reused.
    this.view.itemsPanel = new ActionPopup(this.view.getContext());
    // Stack level i is element i-1. For example, a secondaryButton click at level 3 gives i=2, and
    // the popup lists the visible children of the parent of stack.get(1).
    Iterator siblings = ((TreeNode)stack.get(i - 1)).getParent().getVisibleChildren().iterator();
    boolean inStack;
    RowViewModel row;
    while (siblings.hasNext())
    {
      TreeNode sibling = (TreeNode)siblings.next();
      inStack = this.view.isInStack(sibling);
      row = new RowViewModel();
      row.setItem(sibling);
      row.setSelected(inStack);
      row.setIcon(this.view.getResources().getDrawable(R.drawable.accept));
      row.setClickListener(new ItemPickListener(this, row));
      this.view.itemsPanel.addAction(row);
    }
    this.view.itemsPanel.setAnchor(clickedView);
    this.view.itemsPanel.positionAndShow();
    this.view.itemsPanel.getShowing();
  }
}
