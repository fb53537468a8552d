/*
 * Shows a list of business rule results in a popup and lets the user answer with Yes/No or OK.
 * setRules fills the list and then chooses the buttons. If any rule is disabled, only OK is shown.
 * Otherwise Yes, No and a confirm prompt appear, and a reason spinner is loaded when a rule with
 * key MsgWarnReasonReq is present. Loading that spinner copies original data from the request, so
 * setRequest must come before setRules in that case. handleScreenAction opens other dialogs or an
 * activity for a screen id, and onDismiss forwards to a listener held through a weak reference.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataValue;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.activities.BaseStructuredActivity;
import com.calbevel.workassure.ir.ui.activities.CommentEditActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class BusinessRulesDialog extends Dialog implements DialogInterface.OnDismissListener {

    public static final int RESULT_NONE = -1;

    public static final int RESULT_NO = 0;

    public static final int RESULT_YES = 1;

    public static final int RESULT_OK = 2;

    static final String TAG = BusinessRulesDialog.class.getSimpleName();

    MenuManager errorInfo;

    private TextView titleLabel;

    private ListView ruleList;

    private View reasonLayout;

    private Button okButton;

    private Button yesButton;

    private Button noButton;

    private TextView confirmLabel;

    private SortedItemAdapter reasonAdapter;

    /**
     * Reason records shown in the spinner; filled only when a MsgWarnReasonReq rule is found and
     * its reason query runs.
     */
    private List reasons;

    /**
     * ReasonCodeList item of that rule's record; its data source id drives the reason query, and
     * it is handed to the adapter along with the reasons.
     */
    DataItem reasonList;

    Spinner reasonSpinner;

    RequestInfo request;

    /**
     * Stays RESULT_NONE until something assigns a selection.
     */
    int selectedIndex = RESULT_NONE;

    private BusinessLogic reasonService;

    /**
     * Held weakly, so registering a callback here does not by itself keep the listener alive;
     * onDismiss skips it once it has been collected.
     */
    private WeakReference dismissListener;

    View contentView;

    /**
     * Rules last passed to setRules; null until then, and setupReasonSpinner iterates it, so
     * setRules must run first.
     */
    List businessRules = null;

    /**
     * The three handlers are built during field initialization, which runs before the constructor
     * body, so they exist when the footer buttons are wired.
     */
    private View.OnClickListener yesClickListener = new OverrideClickListener(this);

    private View.OnClickListener noClickListener = new ResetAndDismissClickListener(this);

    private View.OnClickListener okClickListener = new ConfirmClickListener2(this);

    public BusinessRulesDialog(Context context, MenuManager errorInfo) {
        super(context);
        this.errorInfo = errorInfo;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; onCreate later adds it to the window, and handleScreenAction
        // takes its context from it.
        contentView = inflater.inflate(R.layout.error_popup, null);

        titleLabel = (TextView) contentView.findViewById(R.id.lbl);
        ruleList = (ListView) contentView.findViewById(R.id.list);
        reasonLayout = contentView.findViewById(R.id.reason_layout);

        reasonSpinner = (Spinner) contentView.findViewById(R.id.reason);

        // The Yes, No and OK buttons live in a footer appended to the rule list, so they appear
        // after the last rule.
        View view = inflater.inflate(R.layout.error_popup_footer, null, false);
        ruleList.addFooterView(view);
        yesButton = (Button) view.findViewById(R.id.yes);
        yesButton.setOnClickListener(yesClickListener);
        noButton = (Button) view.findViewById(R.id.no);
        noButton.setOnClickListener(noClickListener);
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(okClickListener);
        confirmLabel = (TextView) contentView.findViewById(R.id.lblConfirm);

        // Texts are looked up by phrase key through PhraseHelper; refreshLabels repeats the same
        // lookups.
        titleLabel.setText(PhraseHelper.getPhrase("BusinessRulesTitle", "Business rules:"));
        ((TextView) contentView.findViewById(R.id.reason_title)).setText(PhraseHelper.getPhrase("BusinessRuleReasonTitle", "Reason:"));

        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        yesButton.setText(PhraseHelper.getPhrase("ActionYes", "Yes"));
        noButton.setText(PhraseHelper.getPhrase("ActionNo", "No"));

        confirmLabel.setText(PhraseHelper.getPhrase("MsgConfirmYesNo", "Please select 'Yes' to continue and 'No' to cancel"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before content is added to the window, otherwise Android rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);

    }

    /**
     * Reapplies the constructor's phrase texts, so the labels pick up whatever PhraseHelper
     * returns at call time.
     */
    private void refreshLabels() {
        titleLabel.setText(PhraseHelper.getPhrase("BusinessRulesTitle", "Business rules:"));
        ((TextView) contentView.findViewById(R.id.reason_title)).setText(PhraseHelper.getPhrase("BusinessRuleReasonTitle", "Reason:"));

        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        yesButton.setText(PhraseHelper.getPhrase("ActionYes", "Yes"));
        noButton.setText(PhraseHelper.getPhrase("ActionNo", "No"));

        confirmLabel.setText(PhraseHelper.getPhrase("MsgConfirmYesNo", "Please select 'Yes' to continue and 'No' to cancel"));
    }

    private void setTitle(String _title) {
        titleLabel.setText(_title);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setRequest(RequestInfo _request) {
        request = _request;
    }

    /**
     * True as soon as one rule reports isEnabled() false, and false for an empty list. For
     * example, rules [enabled, disabled] return true on the second item.
     */
    private static boolean hasPendingRule(List _errors) {
        Iterator iterator = _errors.iterator();

        while (iterator.hasNext()) {
            DataValue dataValue2 = (DataValue) iterator.next();
            if (!dataValue2.isEnabled()) {
                return true;
            }
        }
        return false;

    }

    /**
     * True when any rule's key is exactly MsgWarnReasonReq and false for an empty list; a null key
     * throws NullPointerException from equals.
     */
    static boolean hasReasonRequired(List _errors) {
        int hasReasonRequired;

        for (final Iterator iterator = _errors.iterator(); iterator.hasNext();) {
            final DataValue value = (DataValue) iterator.next();
            hasReasonRequired = value.getKey().equals("MsgWarnReasonReq") ? 1 : 0;
            if (hasReasonRequired != 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Each known screen id is tested with its own if. The result is true when one matches and
     * false for any other id, including null.
     */
    boolean handleScreenAction(String _screenId) {
        boolean result = false;

        final Context ctx = contentView.getContext();

        if ("ScreenTruckStatus".equals(_screenId)) {
            new TruckStatusDialog(ctx).show();
            result = true;
        }

        if ("ScreenUserStatus".equals(_screenId)) {
            // For ScreenUserStatus the result is true even when the context is not a
            // BaseStructuredActivity and nothing is shown.
            if (ctx instanceof BaseStructuredActivity) {
                BaseStructuredActivity act = (BaseStructuredActivity) ctx;
                act.getStatusPanel().showUserDialog();
            }
            result = true;
        }

        if ("ScreenCustomerEmail".equals(_screenId)) {
            CustomerEmailDialog custEmailDlg = new CustomerEmailDialog(ctx);
            custEmailDlg.show();
            result = true;
        }

        if ("ScreenEquipmentReturnReason".equals(_screenId)) {
            ReturnReasonDialog dlg = new ReturnReasonDialog(ctx);
            // Passes the current request, which stays null unless setRequest was called.
            dlg.loadReasons(request);
            dlg.show();
            result = true;
        }

        if ("ScreenSignalComment".equals(_screenId)) {
            // Opens CommentEditActivity in add mode with the screen id passed as an extra.
            Intent intent = new Intent(ctx, CommentEditActivity.class);
            intent.putExtra("ScreenId", _screenId);
            intent.putExtra("Action", "ActionAdd");

            ctx.startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * Does the same reason loading as setRules, but from businessRules and without the
     * disabled-rule check. Only the first MsgWarnReasonReq rule is used; its description names the
     * record whose ReasonCodeList item is read.
     */
    private void setupReasonSpinner() {
        DataValue errorInfo = null;
        final List errorList = businessRules;
        Iterator iterator = errorList.iterator();

        while (iterator.hasNext()) {
            final DataValue err = (DataValue) iterator.next();

            if (err.getKey().equals("MsgWarnReasonReq")) {
                errorInfo = err;
                break;
            }
        }
        if (errorInfo != null) {
            reasonService = BusinessLogic.getInstance();
            reasonList = reasonService.loadRecord(errorInfo.getDescription()).getDataItem("ReasonCodeList");
            // The reason query runs against the list's data source with the current request's
            // original data copied in, so request must already be set.
            final RequestInfo request2 = new RequestInfo(reasonList.getDataSrcId());
            request2.setOriginalData(request.getOriginalData());
            reasons = reasonService.loadJob(request2).getResults();
            reasonAdapter = new SortedItemAdapter(reasons, reasonList);
            reasonSpinner.setAdapter(reasonAdapter);
            reasonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the rules in the list and picks the footer controls; call setRequest first when a
     * reason may be required.
     */
    public final void setRules(List _errors) {
        businessRules = _errors;
        final ErrorRowAdapter adapter = new ErrorRowAdapter(this, businessRules);
        ruleList.setAdapter(adapter);

        final boolean hasReasonRequired = hasReasonRequired(_errors);
        final boolean hasPendingRule = hasPendingRule(_errors);
        DataValue reverseDirectionError = null;

        // The reason row follows the key check here, before the disabled-rule branch below decides
        // anything.
        reasonLayout.setVisibility(hasReasonRequired ? View.VISIBLE : View.GONE);

        // Any disabled rule leaves only OK. In this branch the reason spinner is not filled, even
        // when the reason row was made visible above.
        if (hasPendingRule) {
            yesButton.setVisibility(View.GONE);
            noButton.setVisibility(View.GONE);
            confirmLabel.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        } else {
            if (hasReasonRequired) {
                // Finds the first MsgWarnReasonReq rule; hasReasonRequired already found one with
                // the same key test, so reverseDirectionError ends up set.
                Iterator error = businessRules.iterator();

                while (error.hasNext()) {
                    DataValue errorInfo = (DataValue) error.next();

                    if (errorInfo.getKey().equals("MsgWarnReasonReq")) {
                        reverseDirectionError = errorInfo;
                        break;
                    }
                }
                if (reverseDirectionError != null) {
                    reasonService = BusinessLogic.getInstance();
                    reasonList = reasonService.loadRecord(reverseDirectionError.getDescription()).getDataItem("ReasonCodeList");
                    RequestInfo rquest3 = new RequestInfo(reasonList.getDataSrcId());
                    rquest3.setOriginalData(request.getOriginalData());
                    reasons = reasonService.loadJob(rquest3).getResults();
                    reasonAdapter = new SortedItemAdapter(reasons, reasonList);
                    reasonSpinner.setAdapter(reasonAdapter);
                    reasonLayout.setVisibility(View.VISIBLE);
                }
            }

            yesButton.setVisibility(View.VISIBLE);
            noButton.setVisibility(View.VISIBLE);
            confirmLabel.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the listener directly with the dialog and also keeps a weak reference for
     * onDismiss to forward to.
     */
    public final void setDismissCallback(DialogInterface.OnDismissListener _listener) {
        super.setOnDismissListener(_listener);
        dismissListener = new WeakReference(_listener);
    }

    @Override
    public void onDismiss(DialogInterface _dialog) {
        // Forwards only while the weakly held listener is still reachable; with no callback set
        // this does nothing.
        if (dismissListener != null) {
            DialogInterface.OnDismissListener listener = (DialogInterface.OnDismissListener) dismissListener.get();

            if (listener != null) {
                listener.onDismiss(_dialog);
            }
        }
    }

}
