/*
 * Reloads the service activity's data each time the dialog this listener is attached to is
 * dismissed.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

final class ServiceDismissListener implements DialogInterface.OnDismissListener {
    final ServiceActivity activity;
    ServiceDismissListener(ServiceActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
		this.activity.loadData();
	}
}
