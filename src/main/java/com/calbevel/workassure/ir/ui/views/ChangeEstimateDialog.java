/*
 * Shows a dialog for nudging the job's estimated duration up or down in 5-minute steps. onCreate
 * reads EstJobDuration from the first JobInfo record into both originalDuration and duration. The
 * plus and minus listeners move duration within 30 minutes of the original, with minus also
 * stopping at zero, and then call updateDisplay. The OK listener sends a JobDurationUpdate request
 * through the job DataSource and closes the dialog, while cancel only closes it. The listeners
 * read and write the package-private fields directly.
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
import android.widget.EditText;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;

public final class ChangeEstimateDialog extends Dialog {

	/**
	 * Amount each plus or minus click adds or removes, in the same units as EstJobDuration.
	 */
	static final int STEP_MINUTES = 5;
	/**
	 * Largest distance duration may move from originalDuration in either direction; with an
	 * original of 60 the allowed range is 30 to 90.
	 */
	static final int MAX_DRIFT = 30;

	/**
	 * Set once in onCreate and left unchanged by the step buttons, so it is the fixed reference
	 * for the drift limit and for the Duration delta sent on OK.
	 */
	int originalDuration;
	int duration;

	/**
	 * Assigned in onCreate; DurationOkListener sends its request through it, so OK depends on the
	 * dialog having been created.
	 */
	DataSource job;

	/**
	 * Constructor
	 *
	 * @param context UI Context of parent
	 */
	public ChangeEstimateDialog(
		Context context)
	{
		super(context);

		// Inflate main layout view
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.change_estimate, null);

		// Find components
		currentText = (TextView)contentView.findViewById(R.id.current);

		durationEdit = (EditText)contentView.findViewById(R.id.new_duration);

		minusButton = (Button)contentView.findViewById(R.id.minus);
		minusButton.setOnClickListener(new DurationMinusListener(this));

		plusButton = (Button)contentView.findViewById(R.id.plus);
		plusButton.setOnClickListener(new DurationPlusListener(this));

		okButton = (Button)contentView.findViewById(R.id.ok);
		// okListener and cancelListener are declared further down, but field initializers run
		// right after super(context) returns, so both are already set here.
		okButton.setOnClickListener(okListener);

		cancelButton = (Button)contentView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);

		// Set labels
		TextView label = (TextView)contentView.findViewById(R.id.lbl_duration);
		label.setText(PhraseHelper.getPhrase("ScreenChangeDuration", "Change Duration"));

		label = (TextView)contentView.findViewById(R.id.text_current);
		label.setText(PhraseHelper.getPhrase("CurrJobDuration", "Current Duration") + ":");

		label = (TextView)contentView.findViewById(R.id.lbl_new);
		label.setText(PhraseHelper.getPhrase("NewJobDuration", "New Duration") + ":");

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
		// Must come before addContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(false);

		job = BusinessLogic.getInstance();
		Lookup info = PhraseHelper.queryFirstRecord(job, "JobInfo");
		// duration starts equal to originalDuration, so pressing OK without any steps sends a
		// Duration of 0.
		duration = StringUtils.toIntOrZero(info.getValue("EstJobDuration"));
		originalDuration = duration;
		updateDisplay();
	}

	/**
	 * Overwrites the edit field from duration; the OK listener submits duration, not text typed
	 * into durationEdit.
	 */
	final void updateDisplay() {
		currentText.setText(String.valueOf(originalDuration));
		durationEdit.setText(String.valueOf(duration));
	}

	private View.OnClickListener okListener = new DurationOkListener(this);

	private View.OnClickListener cancelListener = new DurationCancelListener(this);

	/**
	 * Re-fetches the same phrases the constructor applies, so the labels show the current phrase
	 * values.
	 */
	private void refreshLabels() {
		// Set labels
		TextView label = (TextView)contentView.findViewById(R.id.lbl_duration);
		label.setText(PhraseHelper.getPhrase("ScreenChangeDuration", "Change Duration"));

		label = (TextView)contentView.findViewById(R.id.text_current);
		label.setText(PhraseHelper.getPhrase("CurrJobDuration", "Current Duration") + ":");

		label = (TextView)contentView.findViewById(R.id.lbl_new);
		label.setText(PhraseHelper.getPhrase("NewJobDuration", "New Duration") + ":");

		okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
		cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
	}

	/**
	 * Re-reads the job record and resets both values, discarding any steps already taken with plus
	 * or minus.
	 */
	private void reloadDuration() {
		job = BusinessLogic.getInstance();
		Lookup info = PhraseHelper.queryFirstRecord(job, "JobInfo");
		duration = StringUtils.toIntOrZero(info.getValue("EstJobDuration"));
		originalDuration = duration;
		updateDisplay();
	}

	/** Holds inflated XML contentView components */
	private View contentView;
	private TextView currentText;
	private EditText durationEdit;
	private Button minusButton;
	private Button plusButton;
	private Button okButton;
	private Button cancelButton;
}
