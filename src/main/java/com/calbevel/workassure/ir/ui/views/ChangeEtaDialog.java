/*
 * Shows a dialog for moving the job's estimated start time by at most 30 minutes. onCreate parses
 * EstSTDateTime from the first JobInfo record into originalTime and selectedTime, shows the
 * original as H:mm and loads selectedTime into the time picker. EtaTimeChangedListener updates
 * selectedTime as the picker changes and pulls it back inside the drift limit. EtaOkListener
 * submits the new time, its minute difference and the travel checkbox state, and EtaCancelListener
 * only closes the dialog. setPickerTime raises updatingPicker around its own picker writes so that
 * the change listener ignores them.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.Date;

public final class ChangeEtaDialog extends Dialog {

	/**
	 * Limit used by EtaTimeChangedListener: a pick more than 30 minutes before or after
	 * originalTime is reset to exactly 30 minutes off.
	 */
	static final int MAX_DRIFT_MINUTES = 30;
	Date originalTime;
	Date selectedTime;
	/**
	 * True only while setPickerTime writes to the picker; EtaTimeChangedListener returns early
	 * while it is set, so programmatic updates, including its own clamp, are not treated as user
	 * picks.
	 */
	boolean updatingPicker = false;

	/**
	 * Assigned in onCreate; EtaOkListener sends its request through it.
	 */
	DataSource job;

	/**
	 * Constructor
	 *
	 * @param context UI Context of parent
	 */
	public ChangeEtaDialog(
		Context context)
	{
		super(context);

		// Inflate main layout view
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.change_eta, null);

		// Find components
		currentText = (TextView)contentView.findViewById(R.id.current);

		timePicker = (TimePicker)contentView.findViewById(R.id.picker);
		// timeListener is a field initializer, so it has already been built by the time the
		// constructor body reaches this line.
		timePicker.setOnTimeChangedListener(timeListener);

		travelCheckBox = (CheckBox)contentView.findViewById(R.id.travel_duration);

		okButton = (Button)contentView.findViewById(R.id.ok);
		okButton.setOnClickListener(okListener);

		cancelButton = (Button)contentView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);

		// Set labels
		TextView label = (TextView)contentView.findViewById(R.id.text_current);
		label.setText(PhraseHelper.getPhrase("ScreenChangeETATitle", "Change ETA"));

		label = (TextView)contentView.findViewById(R.id.lbl_current);
		label.setText(PhraseHelper.getPhrase("CurrTravelDuration", "Current") + ":");

		label = (TextView)contentView.findViewById(R.id.lbl_new);
		label.setText(PhraseHelper.getPhrase("NewTravelDuration", "New:"));

		travelCheckBox.setText(PhraseHelper.getPhrase("TravelDuration", "Travel Duration"));
		okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
		cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
	}

	/**
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected final void onCreate(
		Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(false);

		// Must come after requestWindowFeature and addContentView above, which follow the Android
		// rule that window features are requested before any content is added.
		job = BusinessLogic.getInstance();
		Lookup info = PhraseHelper.queryFirstRecord(job, "JobInfo");
		String timeStr = info.getValue("EstSTDateTime");
		// Parsed twice into separate objects because EtaTimeChangedListener changes selectedTime
		// in place with setHours and setMinutes; sharing one Date would move originalTime as well,
		// and the drift check would always see zero.
		selectedTime = DateUtils.parseDateTime(timeStr);
		originalTime = DateUtils.parseDateTime(timeStr);

		// Hours are unpadded and minutes are padded to two digits, so five past nine displays as
		// 9:05.
		String min = String.format("%02d", originalTime.getMinutes());
		currentText.setText(originalTime.getHours() + ":" + min);

		setPickerTime(selectedTime);
	}

	private TimePicker.OnTimeChangedListener timeListener = new EtaTimeChangedListener(this);

	private View.OnClickListener okListener = new EtaOkListener(this);

	private View.OnClickListener cancelListener = new EtaCancelListener(this);

	/**
	 * Redraws the original time label and pushes selectedTime back into the picker.
	 */
	private void updateTimeText()
	{
		String min = String.format("%02d", originalTime.getMinutes());
		currentText.setText(originalTime.getHours() + ":" + min);
		setPickerTime(selectedTime);
	}

	/**
	 * Sets the hour and then the minute; each call can fire the change listener, and the flag
	 * stops an intermediate hour paired with the old minute from reaching selectedTime.
	 */
	final void setPickerTime(Date time)
	{
		updatingPicker = true;
		int hour = time.getHours();
		int min = time.getMinutes();

		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(min);
		updatingPicker = false;
	}

	/**
	 * Re-applies the constructor's labels with freshly looked-up phrases.
	 */
	private void refreshLabels() {
		// Set labels
		TextView label = (TextView)contentView.findViewById(R.id.text_current);
		label.setText(PhraseHelper.getPhrase("ScreenChangeETATitle", "Change ETA"));

		label = (TextView)contentView.findViewById(R.id.lbl_current);
		label.setText(PhraseHelper.getPhrase("CurrTravelDuration", "Current") + ":");

		label = (TextView)contentView.findViewById(R.id.lbl_new);
		label.setText(PhraseHelper.getPhrase("NewTravelDuration", "New:"));

		travelCheckBox.setText(PhraseHelper.getPhrase("TravelDuration", "Travel Duration"));
		okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
		cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
	}

	/**
	 * Re-reads the job record and resets both times, discarding any pick already made.
	 */
	private void reloadTime() {
		// Job info
		job = BusinessLogic.getInstance();
		Lookup info = PhraseHelper.queryFirstRecord(job, "JobInfo");
		String timeStr = info.getValue("EstSTDateTime");
		selectedTime = DateUtils.parseDateTime(timeStr);
		originalTime = DateUtils.parseDateTime(timeStr);

		String min = String.format("%02d", originalTime.getMinutes());
		currentText.setText(originalTime.getHours() + ":" + min);

		setPickerTime(selectedTime);
	}

	/** Holds inflated XML contentView components */
	private View contentView;
	private TextView currentText;
	private TimePicker timePicker;
	/**
	 * Package-private so that EtaOkListener can send its checked state as TravelDuration.
	 */
	CheckBox travelCheckBox;
	private Button okButton;
	private Button cancelButton;
}
