/*
 * Shows a change-password form with current, new and verify fields whose labels come from the
 * phrase table. Its Change button and a broadcast receiver are wired to helper classes built with
 * this activity. The receiver listens for the Response broadcast only while the screen is resumed.
 * validatePasswords checks the two new entries and shows a message for the first problem it finds.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.PhraseHelper;

public class ChangePasswordActivity extends BaseActivity {
	/**
	 * Package-private, so the helper classes in this package can reach them.
	 */
	EditText curPassword, newPassword, verPassword;
	Button change;
	private TextView title;
	private TextView current;
	private TextView newLabel;
	private TextView verify;

	/**
	 * Both helpers are built when the activity is constructed, before onCreate has found the views
	 * they may read.
	 */
	private View.OnClickListener clickListener = new ChangePasswordSaveClickListener(this);

	private BroadcastReceiver responseReceiver = new ChangePasswordResponseReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		curPassword = (EditText) findViewById(R.id.edit_current);
		newPassword = (EditText) findViewById(R.id.edit_new);
		verPassword = (EditText) findViewById(R.id.edit_new2);
		change = (Button) findViewById(R.id.change);
		change.setOnClickListener(clickListener);

		title = (TextView) findViewById(R.id.lbl_title);
		current = (TextView) findViewById(R.id.text_current);
		newLabel = (TextView) findViewById(R.id.text_new);
		verify = (TextView) findViewById(R.id.text_verify);


		title.setText(PhraseHelper.getPhrase("ScreenChangePassword", "Change Password"));
		current.setText(PhraseHelper.getPhrase("ChangePasswordCurrent", "Current") + ":");
		newLabel.setText(PhraseHelper.getPhrase("ChangePasswordNew", "New") + ":");
		verify.setText(PhraseHelper.getPhrase("ChangePasswordVerify", "Verify") + ":");
		change.setText(PhraseHelper.getPhrase("ChangePasswordChange", "Change Password"));
	}

	/**
	 * Sets the same five texts as onCreate; a label added in one place must be added to the other
	 * to stay in step.
	 */
	private void updateLabels() {
		// make language change phrases update
		title.setText(PhraseHelper.getPhrase("ScreenChangePassword", "Change Password"));
		current.setText(PhraseHelper.getPhrase("ChangePasswordCurrent", "Current") + ":");
		newLabel.setText(PhraseHelper.getPhrase("ChangePasswordNew", "New") + ":");
		verify.setText(PhraseHelper.getPhrase("ChangePasswordVerify", "Verify") + ":");
		change.setText(PhraseHelper.getPhrase("ChangePasswordChange", "Change Password"));
	}

	@Override
	protected void onResume() {
		// The receiver is registered before super.onResume and unregistered before super.onPause.
		// The two must stay paired, because unregistering a receiver that is not registered
		// throws.
		IntentFilter responseFilter = new IntentFilter("com.calbevel.workassure.ir.Response");
		registerReceiver(responseReceiver, responseFilter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(responseReceiver);
		super.onPause();
	}

	/**
	 * Mismatch is checked before emptiness, and on the untrimmed text. Example: "abc" and "abd"
	 * give the mismatch message; two entries of spaces match but trim to "", giving the empty
	 * message; "abc" twice returns true. The current password is not checked here.
	 */
	boolean validatePasswords() {
		boolean valid = false;
		String pwd = newPassword.getText().toString();
		if (!pwd.equals(verPassword.getText().toString())) {
			showMessage(PhraseHelper.getPhrase("MsgErrPasswordMismatch", "Passwords must match."));
		} else if (pwd.trim().equals("")) {
			showMessage(PhraseHelper.getPhrase("MsgErrNewPwdReq", "New password cannot be empty."));
		} else {
			valid = true;
		}
		return valid;
	}

}
