/*
 * Shows a read-only summary of one PTO record held in a Lookup and lets the user send a withdrawal
 * with a comment. The view tree is inflated and labelled in the constructor, so bind can fill the
 * fields before the dialog is shown, while onCreate only attaches that tree to the window. OK
 * opens a confirmation through WithdrawClickListener, whose dismiss listener calls submitWithdraw
 * unless the answer was RESULT_NO; Cancel closes through CloseClickListener. bind has to run
 * before submitWithdraw, which reads the record and data source that bind stores.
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
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

public final class PtoWithdrawDialog
        extends Dialog {

    /**
     * Set by bind; submitWithdraw sends the request through it, so it is null until bind has been
     * called.
     */
    DataSource apiService;
    /**
     * Record whose PTO fields are displayed and which is passed as the request's original data on
     * withdrawal.
     */
    Lookup model;
    private View view;
    private TextView startDateView;
    private TextView endDateView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView ptoTypeView;
    private TextView statusView;
    /**
     * Whatever text it holds when submitWithdraw runs, empty included, becomes the PTOComment
     * input.
     */
    EditText commentInput;
    private Button okButton;
    private Button cancelButton;
    /**
     * Both listeners hold a reference back to this dialog and are attached to the OK and Cancel
     * buttons below.
     */
    private View.OnClickListener withdrawListener;
    private View.OnClickListener closeListener;

    public PtoWithdrawDialog(Context context) {
        super(context);
        withdrawListener = new WithdrawClickListener(this);
        closeListener = new CloseClickListener(this);

        // Inflated with no parent; onCreate supplies match-parent width and wrap-content height
        // when it adds it to the window.
        view = LayoutInflater.from(context).inflate(R.layout.pto_withdraw, null);
        startDateView = (TextView) view.findViewById(R.id.start_date);
        endDateView = (TextView) view.findViewById(R.id.end_date);
        startTimeView = (TextView) view.findViewById(R.id.start_time);
        endTimeView = (TextView) view.findViewById(R.id.end_time);
        ptoTypeView = (TextView) view.findViewById(R.id.pto_type);
        statusView = (TextView) view.findViewById(R.id.status);
        commentInput = (EditText) view.findViewById(R.id.comment);
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(withdrawListener);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(closeListener);

        ((TextView) view.findViewById(R.id.lbl_title)).setText(PhraseHelper.getPhrase("PTOCancel", "PTO Cancel"));
        ((TextView) view.findViewById(R.id.lbl_start_date)).setText(PhraseHelper.getPhrase("PTOStartDate", "Start Date") + ":");
        ((TextView) view.findViewById(R.id.lbl_end_date)).setText(PhraseHelper.getPhrase("PTOEndDate", "End Date") + ":");
        ((TextView) view.findViewById(R.id.lbl_start_time)).setText(PhraseHelper.getPhrase("PTOStartTime", "Start Time") + ":");
        ((TextView) view.findViewById(R.id.lbl_end_time)).setText(PhraseHelper.getPhrase("PTOEndTime", "End Time") + ":");
        ((TextView) view.findViewById(R.id.lbl_pto_type)).setText(PhraseHelper.getPhrase("PTOType", "PTO Type") + ":");
        ((TextView) view.findViewById(R.id.lbl_status)).setText(PhraseHelper.getPhrase("PTOStatusDesc", "Status") + ":");
        ((TextView) view.findViewById(R.id.lbl_comment)).setText(PhraseHelper.getPhrase("PTOComment", "Comment") + ":");
        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come after requestWindowFeature, which the platform rejects once content is set.
        getWindow().addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside touches do not close the dialog, so it ends through its buttons or the back key.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Sets the same title, field label and button texts as the constructor, reading each from
     * PhraseHelper again.
     */
    private void applyLabels() {
        ((TextView) view.findViewById(R.id.lbl_title)).setText(PhraseHelper.getPhrase("PTOCancel", "PTO Cancel"));
        ((TextView) view.findViewById(R.id.lbl_start_date)).setText(PhraseHelper.getPhrase("PTOStartDate", "Start Date") + ":");
        ((TextView) view.findViewById(R.id.lbl_end_date)).setText(PhraseHelper.getPhrase("PTOEndDate", "End Date") + ":");
        ((TextView) view.findViewById(R.id.lbl_start_time)).setText(PhraseHelper.getPhrase("PTOStartTime", "Start Time") + ":");
        ((TextView) view.findViewById(R.id.lbl_end_time)).setText(PhraseHelper.getPhrase("PTOEndTime", "End Time") + ":");
        ((TextView) view.findViewById(R.id.lbl_pto_type)).setText(PhraseHelper.getPhrase("PTOType", "PTO Type") + ":");
        ((TextView) view.findViewById(R.id.lbl_status)).setText(PhraseHelper.getPhrase("PTOStatusDesc", "Status") + ":");
        ((TextView) view.findViewById(R.id.lbl_comment)).setText(PhraseHelper.getPhrase("PTOComment", "Comment") + ":");
        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
    }

    /**
     * Stores the data source and record for a later submit and copies six record values into the
     * text views; a second call replaces both and redraws.
     */
    public final void bind(DataSource apiService, Lookup model) {
        this.apiService = apiService;
        this.model = model;
        startDateView.setText(this.model.getValue("PTOStartDate"));
        endDateView.setText(this.model.getValue("PTOEndDate"));
        startTimeView.setText(this.model.getValue("PTOStartTime"));
        endTimeView.setText(this.model.getValue("PTOEndTime"));
        ptoTypeView.setText(this.model.getValue("PTOTypeDesc"));
        statusView.setText(this.model.getValue("PTOStatusDesc"));
    }

    /**
     * Redraws the six fields from the current model without touching apiService, so it depends on
     * bind having set model.
     */
    private void showModel() {
        startDateView.setText(this.model.getValue("PTOStartDate"));
        endDateView.setText(this.model.getValue("PTOEndDate"));
        startTimeView.setText(this.model.getValue("PTOStartTime"));
        endTimeView.setText(this.model.getValue("PTOEndTime"));
        ptoTypeView.setText(this.model.getValue("PTOTypeDesc"));
        statusView.setText(this.model.getValue("PTOStatusDesc"));
    }

    /**
     * Called from WithdrawConfirmDismissListener once the confirmation closes with an answer other
     * than RESULT_NO.
     */
    void submitWithdraw() {
        RequestInfo request = new RequestInfo("UserPTORequest");
        request.setAction("ActionWithdrawPTO");
        // The record goes in as bound, so the request refers to the same PTO entry that was
        // displayed.
        request.setOriginalData(this.model);
        request.getInputs().put("PTOComment", new DataValue2(commentInput.getText().toString()));
        // The return value is not read here; dismissal and the toast follow whatever this call
        // yields.
        this.apiService.loadJobSummary(request);
        dismiss();
        Toaster.show(getContext(), PhraseHelper.getPhrase("MsgInfoReqSubmitted", "Request submitted"));
    }
}
