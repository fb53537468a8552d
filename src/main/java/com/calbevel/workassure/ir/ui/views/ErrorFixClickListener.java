/*
 * Handles a row's fix button. If the MenuManager is still reachable, it closes the rules dialog
 * and lets it handle the item's screen id. When the dialog does not handle it, it navigates to the
 * matching menu node, or logs an error if none exists.
 */
package com.calbevel.workassure.ir.ui.views;

import android.util.Log;
import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.field.TreeNode;

final class ErrorFixClickListener implements View.OnClickListener {

	private final ErrorRowView row;

	ErrorFixClickListener(
		ErrorRowView row)
	{
		this.row = row;
	}

	@Override
	public final void onClick(
		View v)
	{
		// Resolve the callback
		MenuManager service = (MenuManager)row.callbackRef.get();
		// If the weak reference has been cleared, the click does nothing and the dialog stays
		// open.
		if (service != null) {
			row.owner.dismiss();

			String screenId = row.item.getDescription();

			if (!row.owner.handleScreenAction(screenId)) {
				// if it's not handled internally, try to navigate to the screen
				TreeNode menu = service.getMenuByScreenId(screenId);
				if (menu == null) {
					Log.e(BusinessRulesDialog.TAG, "Error fix action not handled. ScreenId: " + screenId);
				} else {
					service.navigate(v.getContext(), menu, false);
				}
			}
		}
	}

}
