/*
 * Closes the box hit dialog when No is pressed, without sending any request.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class BoxHitNoClickListener implements android.view.View.OnClickListener
{

	BoxHitNoClickListener(BoxHitDialog owner1) {
		owner = owner1;
	}

	public final void onClick(View v) {
		owner.dismiss();
	}

	final BoxHitDialog owner;
}
