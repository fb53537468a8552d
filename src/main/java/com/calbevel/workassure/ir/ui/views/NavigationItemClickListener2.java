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
  public final void onClick(View paramView)
  {
    // Work out which stack level (1-based) the clicked button stands for
    int i = 2;
    int j = 1;
    int k = 0;
    // At index 1 only navText counts. Any other view leaves k at 0, and get(-1) below would throw.
    if (this.view.apiSession.getCurrentMenuLevel() == 1)
    {
      if ((paramView == this.view.primaryButton) || (paramView == this.view.secondaryButton)) {
        throw new IndexOutOfBoundsException("Should not be possible to click this button");
      }
      if (paramView == this.view.navText) {
        k = 1;
      }
    }
    if (this.view.apiSession.getCurrentMenuLevel() == 2)
    {
      if (paramView == this.view.secondaryButton) {
        throw new IndexOutOfBoundsException("Should not be possible to click this button");
      }
      if (paramView == this.view.primaryButton) {
        k = 1;
      }
      if (paramView == this.view.navText) {
        k = 2;
      }
    }
    // j and i fall through here. Primary keeps j at 1 and gives i 1, secondary skips both
    // assignments and keeps i at 2, and navText overrides to 3.
    if (this.view.apiSession.getCurrentMenuLevel() == 3)
    {
      if (paramView != this.view.primaryButton) {
        j = k;
      }
      if (paramView != this.view.secondaryButton) {
        i = j;
      }
      if (paramView == this.view.navText) {
        i = 3;
      }
    }
    else
    {
      i = k;
    }
    // A fresh popup is built on every click, replacing any earlier itemsPanel.
    ArrayList localArrayList = this.view.getStack();
    this.view.itemsPanel = new ActionPopup(this.view.getContext());
    // The popup lists the siblings of the stack entry at level i, that is, the visible children of
    // its parent.
    Iterator localIterator = ((TreeNode)localArrayList.get(i - 1)).getParent().getVisibleChildren().iterator();
    boolean bool;
    RowViewModel localRowViewModel;
    while (localIterator.hasNext())
    {
      TreeNode localTreeNode = (TreeNode)localIterator.next();
      // Siblings already on the stack show as selected, so the current choice at this level is
      // marked.
      bool = this.view.isInStack(localTreeNode);
      localRowViewModel = new RowViewModel();
      localRowViewModel.setItem(localTreeNode);
      localRowViewModel.setSelected(bool);
      localRowViewModel.setIcon(this.view.getResources().getDrawable(R.drawable.accept));
      localRowViewModel.setClickListener(new ItemPickListener(this, localRowViewModel));
      this.view.itemsPanel.addAction(localRowViewModel);
    }
    this.view.itemsPanel.setAnchor(paramView);
    this.view.itemsPanel.positionAndShow();
    this.view.itemsPanel.getShowing();
  }
}
