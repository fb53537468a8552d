/*
 * Click handler that calls positionAndShow on the NavigationView's popupMenu, so that view must
 * have created popupMenu before a click.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class NavigationRefreshListener implements View.OnClickListener {
	final NavigationView navigationView;
	
	NavigationRefreshListener(NavigationView paramNavigationView)
	{
		navigationView = paramNavigationView;
	}
	
	@Override
	public final void onClick(View v) {
		navigationView.popupMenu.positionAndShow();
	}
}
