package com.calbevel.workassure.ir.ui.views;

import android.widget.TimePicker;

import java.util.Date;

/**
 * Keeps the picker within 30 minutes of the original start and snaps out-of-range picks back to
 * the nearer bound.
 */
final class EtaTimeChangedListener implements TimePicker.OnTimeChangedListener {

	private final ChangeEtaDialog owner;

	EtaTimeChangedListener(
		ChangeEtaDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onTimeChanged(
		TimePicker view,
		int hour,
		int minute)
	{
		// Ignores events raised by setPickerTime, including the snap-back below.
		if (owner.updatingPicker)
			return;
// Update Time
		owner.selectedTime.setHours(hour);
		owner.selectedTime.setMinutes(minute);
// Verify the amount hasn't drifted too far from the original time.
		long diff = owner.selectedTime.getTime() - owner.originalTime.getTime();
		// Only hour and minute change, so the date is moved a day to keep the pick nearest the
		// original. For example, an original of 23:50 and a pick of 00:10 give a diff of +20m.
		if (Math.abs(diff) > 12 * 3600000L)
		{
			owner.selectedTime.setDate(owner.selectedTime.getDate() + (diff > 0 ? -1 : 1));
			diff = owner.selectedTime.getTime() - owner.originalTime.getTime();
		}
		boolean forward = (diff > 0);
		// For example, a 31-minute shift is 1,860,000 ms, which exceeds 1,800,000 and is reset to
		// original + 30 min.
		if (Math.abs(diff) > (ChangeEtaDialog.MAX_DRIFT_MINUTES * 60000))
		{
// ERROR - set it back within allowed range.
			if (forward)
			{
				diff = (ChangeEtaDialog.MAX_DRIFT_MINUTES * 60000); //+30min
				owner.selectedTime = new Date(owner.originalTime.getTime() + diff);
			}
			else
			{
				diff = -(ChangeEtaDialog.MAX_DRIFT_MINUTES * 60000); //-30min
				owner.selectedTime = new Date(owner.originalTime.getTime() + diff);
			}
			owner.setPickerTime(owner.selectedTime);
		}
	}

}
