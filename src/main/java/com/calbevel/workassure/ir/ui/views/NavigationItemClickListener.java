package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.ui.RowViewModel;

/**
 * When the row is clicked, passes that row's item name to NavigationView.handleMenuItem.
 */
final class NavigationItemClickListener implements View.OnClickListener {
	final NavigationView navigationView;
	final RowViewModel item;
	
	NavigationItemClickListener(NavigationView navigationView, RowViewModel item)
	{
		this.navigationView = navigationView;
		this.item = item;
	}
	
	@Override
	public final void onClick(View v) {
		navigationView.handleMenuItem(item.getItem().getName());
	}
}
