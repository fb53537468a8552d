/*
 * Shows a TimePicker with OK and Cancel buttons in an untitled popup. The picker writes every time
 * change into the Date given to setDate, through DialogTimeChangedListener. The buttons set result
 * and dismiss the dialog, and the caller then reads getResult and getDate. setDate should be
 * called before the user edits the time, because changes made while selectedDate is null are
 * dropped.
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
import android.widget.TimePicker;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.Calendar;
import java.util.Date;

public final class TimePickerDialog extends Dialog
{
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 0;
	
	private View contentView;
	private TimePicker picker;
	private Button okButton;
	private Button cancelButton;
	Date selectedDate = null;
	/**
	 * result starts as RESULT_CANCEL, so closing without OK, for example with the back key,
	 * reports cancel.
	 */
	int result = RESULT_CANCEL;
	
	public TimePickerDialog(Context context)
	{
		super(context);
		
		contentView = LayoutInflater.from(context).inflate(R.layout.popup_time_selector, null);
		picker = (TimePicker)contentView.findViewById(R.id.picker);
		// These listener fields are declared further down, but field initializers run before the
		// constructor body, so they are not null here.
		picker.setOnTimeChangedListener(timeChangedListener);
		
		cancelButton = (Button)contentView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);
		
		okButton = (Button)contentView.findViewById(R.id.ok);
		okButton.setOnClickListener(okListener);
        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));		
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));		
	}

	@Override protected final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this comes before
		// addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(false);    
	}
	
	 private TimePicker.OnTimeChangedListener timeChangedListener =  new DialogTimeChangedListener(this);		
	
	 private View.OnClickListener okListener = new OkClickListener(this);
	private View.OnClickListener cancelListener = new CancelClickListener3(this);	 	
	
	/**
	 * A non-null date is stored by reference and changed in place as the picker moves, so the
	 * caller's Date changes too. The picker is not moved to match it. A null date means now, and
	 * the picker is set to the current hour and minute.
	 */
	public final void setDate(Date date)
	{
		boolean useCurrent = false;
		if (date == null)
		{
			date  = new Date();
			useCurrent = true;
		}

		// The date is stored before the picker is moved, so any time-change callback triggered by
		// the setters below writes into it.
		selectedDate = date;
		
		if (useCurrent)
		{
            picker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            picker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));	    		
		}
	}
	
	public final Date getDate()
	{
		return selectedDate;
	}	

	
	public final int getResult()
	{
		return result;
	}
}
