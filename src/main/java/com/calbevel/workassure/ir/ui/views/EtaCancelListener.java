/*
 * Closes the ChangeEtaDialog without sending a request, so the picked time is discarded.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class EtaCancelListener implements View.OnClickListener {

	private final ChangeEtaDialog owner;

	EtaCancelListener(
		ChangeEtaDialog owner)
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
