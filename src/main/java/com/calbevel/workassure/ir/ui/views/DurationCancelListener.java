/*
 * Closes the ChangeEstimateDialog without sending anything, so any plus or minus steps are
 * dropped.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class DurationCancelListener implements View.OnClickListener {

	private final ChangeEstimateDialog owner;

	DurationCancelListener(
		ChangeEstimateDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(
		View arg0)
	{
		owner.dismiss();
	}
}
