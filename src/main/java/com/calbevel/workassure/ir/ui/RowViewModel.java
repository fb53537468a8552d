/*
 * Holds the display state for one tree-node row: the node, its label, an icon, a selected flag and
 * a click listener. setItem derives the label from the node's description and falls back to its
 * name when the description is empty or null.
 */
package com.calbevel.workassure.ir.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.calbevel.workassure.ir.field.TreeNode;

/**
 * Binds a data item to a view
 * 
 */
public final class RowViewModel
{
    private TreeNode item;
    private String label;
    private Drawable icon;
    private boolean selected = false;
    private View.OnClickListener clickListener;
    public RowViewModel()
    {
    }
    private RowViewModel(Drawable icon)
    {
        this.icon = icon;
    }
    /**
     * Sets the underlying user item that the view represents.
     * @param item
     */   
    public final void setItem(TreeNode item)
    {
        this.item = item;
        // The item must be non-null, because getDescription is called on it directly.
        this.label = item.getDescription();

        // "".equals(label) is false for null, so the null check after it still catches a missing
        // description.
        if("".equals(label) || label == null)        
            this.label = item.getName();
    }
    /**
     * Returns the underlying user item that the view represents.
     * @return
     */
    public final TreeNode getItem()
    {
        return this.item;
    }
    private void setLabel(String label)
    {
        this.label = label;
    }
    public final String getLabel()
    {
        return this.label;
    }
    public final void setIcon(Drawable icon)
    {
        this.icon = icon;
    }
    public final Drawable getIcon()
    {
        return this.icon;
    }
    public final void setSelected(boolean selected)
    {
        this.selected = selected;
    }
    public final boolean isSelected()
    {
        return this.selected;
    }
    public final void setClickListener(View.OnClickListener listener)
    {
        this.clickListener = listener;
    }
    public final View.OnClickListener getClickListener()
    {
        return this.clickListener;
    }
}
