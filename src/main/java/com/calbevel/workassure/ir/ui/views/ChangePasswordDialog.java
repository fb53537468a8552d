/*
 * Shows a password change form with current, new and verify fields and a single change button. The
 * constructor inflates the layout, wires up ChangePasswordClickListener and sets phrase-based
 * labels, and onCreate configures the window and fetches the DataSource. On a click the listener
 * calls validateInput, which toasts through showMessage on failure. When validation passes, the
 * listener submits the request using service and the package-private edit fields.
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
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

public final class ChangePasswordDialog extends Dialog {

	/**
	 * Set in onCreate; ChangePasswordClickListener uses it, so the dialog must have been created
	 * before a click is handled.
	 */
	DataSource service;

	/**
	 * Constructor
	 *
	 * @param context UI Context of parent
	 */
	public ChangePasswordDialog(
		Context context)
	{
		super(context);

		// Inflate main layout view
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.change_password, null);

		// Find components
		titleText = (TextView)contentView.findViewById(R.id.lbl_title);
		currentPasswordLabel = (TextView)contentView.findViewById(R.id.text_current);
		newPasswordLabel = (TextView)contentView.findViewById(R.id.text_new);
		verifyPasswordLabel = (TextView)contentView.findViewById(R.id.text_verify);
		currentPasswordEdit = (EditText)contentView.findViewById(R.id.edit_current);
		newPasswordEdit = (EditText)contentView.findViewById(R.id.edit_new);
		verifyPasswordEdit = (EditText)contentView.findViewById(R.id.edit_new2);
		changeButton = (Button)contentView.findViewById(R.id.change);
		// saveListener is a field initializer and is already built here, since initializers run
		// right after super(context).
		changeButton.setOnClickListener(saveListener);

		// Set labels
		titleText.setText(PhraseHelper.getPhrase("ScreenChangePassword", "Change Password"));
		currentPasswordLabel.setText(PhraseHelper.getPhrase("ChangePasswordCurrent", "Current") + ":");
		newPasswordLabel.setText(PhraseHelper.getPhrase("ChangePasswordNew", "New") + ":");
		verifyPasswordLabel.setText(PhraseHelper.getPhrase("ChangePasswordVerify", "Verify") + ":");
		changeButton.setText(PhraseHelper.getPhrase("ChangePasswordChange", "Change Password"));
	}

	/**
	 * Validate input. Check that new and verify match
	 * @return validation effort results (true = success)
	 */
	/*package*/ boolean validateInput() {
		boolean valid = true;
		// Check that new/verify match
		String newPassword = newPasswordEdit.getText().toString();

		// Mismatch is checked first, so only one message is shown. For example, abc against abd
		// reports the mismatch, while two fields holding only spaces match and then fail the blank
		// check because trim leaves an empty string. The current password is not checked here.
		if (!newPassword.equals(verifyPasswordEdit.getText().toString())) {
			valid = false;
			showMessage(PhraseHelper.getPhrase("MsgErrPasswordMismatch", "Passwords must match."));
		} else if (newPassword.trim().equals("")) {
			valid = false;
			showMessage(PhraseHelper.getPhrase("MsgErrNewPwdReq", "New password cannot be empty."));
		}

		return valid;
	}

	/**
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected final void onCreate(
		Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Requested before addContentView, because Android refuses window features once content
		// exists; touches outside the dialog do not close it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(false);

		service = BusinessLogic.getInstance();
	}

	/**
	 * Re-fetches the DataSource instance that later submits use.
	 */
	private void reloadService() {
		service = BusinessLogic.getInstance();
	}
	/**
	 * Re-applies the constructor's labels with freshly looked-up phrases.
	 */
	private void refreshLabels() {
		// Set text labels
		titleText.setText(PhraseHelper.getPhrase("ScreenChangePassword", "Change Password"));
		currentPasswordLabel.setText(PhraseHelper.getPhrase("ChangePasswordCurrent", "Current") + ":");
		newPasswordLabel.setText(PhraseHelper.getPhrase("ChangePasswordNew", "New") + ":");
		verifyPasswordLabel.setText(PhraseHelper.getPhrase("ChangePasswordVerify", "Verify") + ":");
		changeButton.setText(PhraseHelper.getPhrase("ChangePasswordChange", "Change Password"));
	}

	/**
	 * Show simple alert to the user
	 * @param msg Message to show
	 */
	/*package*/ final void showMessage(
		String msg)
	{
		Context context = contentView.getContext();
		Toaster.show(context, msg);
	}

	private View.OnClickListener saveListener = new ChangePasswordClickListener(this);

	/** UI components */
	private View contentView;
	private TextView titleText;
	private TextView currentPasswordLabel;
	private TextView newPasswordLabel;
	private TextView verifyPasswordLabel;
	/**
	 * Package-private so that ChangePasswordClickListener can read the typed passwords.
	 */
	EditText currentPasswordEdit;
	EditText newPasswordEdit;
	EditText verifyPasswordEdit;
	private Button changeButton;
}
