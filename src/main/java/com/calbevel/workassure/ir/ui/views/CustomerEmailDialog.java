/*
 * Collects a customer's email address, preferred language and whether email was declined, and
 * sends them as an edit to JobInfo. The constructor inflates the layout and wires the checkbox and
 * buttons. onCreate adds the view and fills the language spinner from CustomerLanguageTable.
 * showConfirm opens a ConfirmationDialog whose DismissListener calls submit only on a yes answer.
 * submit builds one request from the current field values, hands it to PhraseHelper and closes
 * this dialog.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.ArrayList;
import java.util.List;

public final class CustomerEmailDialog extends Dialog {
  View view;
  private TextView titleView;
  private TextView descriptionView;
  protected Spinner languageSpinner;
  EditText emailField;
  CheckBox declineBox;
  private Button okButton;
  private Button cancelButton;
  /**
   * Field initializers run before the constructor body, so these listeners exist by the time the
   * views are wired to them.
   */
  private CompoundButton.OnCheckedChangeListener declineListener = new DeclineCheckListener(this);
  private View.OnClickListener okListener = new OkClickListener2(this);
  private View.OnClickListener cancelListener = new CancelClickListener4(this);
  
  /**
   * Null until onCreate runs loadLanguages. OkClickListener2 and submit both dereference it, so the
   * dialog must have been shown first.
   */
  protected SortedItemAdapter itemAdapter;

  public CustomerEmailDialog(Context context) {
    super(context);
    view = LayoutInflater.from(context).inflate(R.layout.customer_email, null);

    titleView = (TextView)view.findViewById(R.id.title);
    descriptionView = (TextView)view.findViewById(R.id.description);
    languageSpinner = (Spinner)view.findViewById(R.id.language);
    emailField = (EditText)view.findViewById(R.id.email);
    declineBox = (CheckBox)view.findViewById(R.id.decline);
    declineBox.setOnCheckedChangeListener(declineListener);
    okButton = (Button)view.findViewById(R.id.ok);
    okButton.setOnClickListener(okListener);
    cancelButton = (Button)view.findViewById(R.id.cancel);
    cancelButton.setOnClickListener(cancelListener);

    titleView.setText(PhraseHelper.getPhrase("ScreenCustomerEmail", "Customer Email"));
    descriptionView.setText(PhraseHelper.getPhrase("MsgErrCustEmailReq", "Customer Email Address is compulsory. Or Decline the Email by checking on the Email Declined:"));
    declineBox.setText(PhraseHelper.getPhrase("EmailRequested", "Email Declined"));
    okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
    cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    setCanceledOnTouchOutside(false);
    // The spinner gets its data only here, on first show, not in the constructor.
    loadLanguages();
  }
  
  private void refreshLabels() {
    titleView.setText(PhraseHelper.getPhrase("ScreenCustomerEmail", "Customer Email"));
    descriptionView.setText(PhraseHelper.getPhrase("MsgErrCustEmailReq", "Customer Email Address is compulsory. Or Decline the Email by checking on the Email Declined:"));
    declineBox.setText(PhraseHelper.getPhrase("EmailRequested", "Email Declined"));
    okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
    cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
  }
  
  private void loadLanguages() {
    String tableName = "CustomerLanguageTable";
    BusinessLogic businessLogic = BusinessLogic.getInstance();

    List items = PhraseHelper.queryRecords(businessLogic, tableName);
    List fields = new ArrayList();
    fields.add("LanguageDesc");
    // Describes the spinner's display column LanguageDesc, with LanguageCode among its arguments;
    // submit later reads LanguageCode from the chosen item.
    DataItem nameField = new DataItem( "", "LanguageDesc", "",
        true, 100, "", "",
        "LanguageCode", null, fields, "", "", "", "", "", false );
    itemAdapter = new SortedItemAdapter(items, nameField);
    languageSpinner.setAdapter(itemAdapter);
    // The adapter is also the selection listener, and submit asks the adapter rather than the
    // spinner for the chosen item.
    languageSpinner.setOnItemSelectedListener(itemAdapter);
  }
  
  final void submit() {
    BusinessLogic businessLogic = BusinessLogic.getInstance();
    RequestInfo request = new RequestInfo("JobInfo");
    request.setAction("ActionEdit");
    // The email text is sent even when the decline box is checked, because disabling the field
    // does not clear what was typed.
    DataValue2 value = new DataValue2(emailField.getText().toString());
    request.getInputs().put("CustEmail", value);
    // A checked decline box means no e-mail was requested
    value = new DataValue2( declineBox.isChecked() ? "0" : "1" );
    request.getInputs().put("EmailRequested", value);
    // Read even when email is declined; the spinner is disabled then but keeps its last selection.
    String langCode = itemAdapter.getSelectedItem().getValue("LanguageCode");
    value = new DataValue2( langCode );
    request.getInputs().put("CustLanguageCode", value);
    PhraseHelper.submitRequest(businessLogic, request, view.getContext());
    // The dialog closes right after handing off the request, whatever PhraseHelper does with it.
    dismiss();    
  }
  
  void showConfirm( String key, String defValue, String extra ) {
	ConfirmationDialog dialog = new ConfirmationDialog(view.getContext());
    dialog.setMessage(PhraseHelper.getPhrase(key, defValue) + extra);
    // submit runs only if this confirmation closes with a result other than RESULT_NO.
    dialog.setOnDismissListener(new DismissListener(this, dialog));
    dialog.show();
  }
  
  /**
   * Shows a separate alert with a single neutral button; nothing here dismisses this dialog, so it
   * stays open beneath the alert.
   */
  protected final void showMessage(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage(message);
    builder.setNeutralButton(PhraseHelper.getPhrase("ActionOk", "Ok"), new NoOpDialogClickListener(this));
    builder.show();
  }
}
