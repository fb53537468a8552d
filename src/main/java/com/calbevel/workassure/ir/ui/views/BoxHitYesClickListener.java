/*
 * Sends the box hit on Yes by calling the dialog's submitBoxHit, which itself decides whether the
 * dialog closes.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class BoxHitYesClickListener implements android.view.View.OnClickListener
{

	BoxHitYesClickListener(BoxHitDialog owner1) {
		owner = owner1;
	}

	public final void onClick(View v) {
		owner.submitBoxHit();
	}

	final BoxHitDialog owner;
}
