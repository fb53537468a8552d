/*
 * A yes/no dialog that records which button closed it. The constructor inflates the layout, wires
 * the yes and no buttons to listeners that set the package-visible result field and then dismiss,
 * and fills the labels from PhraseHelper with English fallbacks. Callers read getResult once the
 * dialog is gone, usually from an OnDismissListener.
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
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.PhraseHelper;

public final class ConfirmationDialog extends Dialog {
  public static final int RESULT_NO = 0;
  public static final int RESULT_YES = 1;
  /**
   * Starts as RESULT_NO, so a dialog closed without pressing yes (for example by the back key)
   * reports no.
   */
  int result  = RESULT_NO;

  private View view;
  private TextView messageView;
  private Button yesButton;
  private Button noButton;

  public ConfirmationDialog(Context context) {
    super(context);
    view = LayoutInflater.from(context).inflate(R.layout.confirmation, null);
    
    View.OnClickListener yesListener = new YesClickListener(this);
    View.OnClickListener noListener = new NoClickListener(this);
    messageView = (TextView)view.findViewById(R.id.lbl);
    yesButton = (Button)view.findViewById(R.id.yes);
    yesButton.setOnClickListener(yesListener);
    
    noButton = (Button)view.findViewById(R.id.no);
    noButton.setOnClickListener(noListener);

    messageView.setText(PhraseHelper.getPhrase("MsgConfirm", "Are you sure?"));
    yesButton.setText(PhraseHelper.getPhrase("ActionYes", "Yes"));
    noButton.setText(PhraseHelper.getPhrase("ActionNo", "No"));
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before content is added, so this comes ahead of
    // addContentView.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Outside touches are ignored, so the outcome comes from a button press rather than a stray
    // tap.
    setCanceledOnTouchOutside(false);
  }

  private void refreshLabels() {
    String msg = PhraseHelper.getPhrase("MsgConfirm", "Are you sure?");
    messageView.setText(msg);
    yesButton.setText(PhraseHelper.getPhrase("ActionYes", "Yes"));
    noButton.setText(PhraseHelper.getPhrase("ActionNo", "No"));
  }
  
  /**
   * Replaces the default confirmation text set in the constructor.
   */
  public final void setMessage(String message){
    messageView.setText(message);
  }
  
  public final int getResult(){
    return result;
  }
}
