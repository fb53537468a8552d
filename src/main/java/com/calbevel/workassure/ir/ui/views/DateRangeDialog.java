/*
 * Lets the user choose how many days back and forward the active job range covers, with OK and
 * Cancel buttons. onCreate loads stored defaults from PersistentSessionInfo and upper limits from
 * SettingTable. It clamps the counts to those limits and writes any clamped value back before
 * showing it. The counts sit in read-only fields; applyRange saves the chosen options and sends
 * the range as a SubscribeWorkOrder request. Every service call goes through sessionService, which
 * is assigned only in onCreate or reloadSettings, so the save methods need one of those to have
 * run.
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
import android.widget.EditText;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;


public final class DateRangeDialog extends Dialog {

    /**
     * Result codes read through getResult.
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_CANCEL = 1;

    /**
     * Business logic singleton; it is null until onCreate or reloadSettings runs, and applyRange
     * throws when it is missing.
     */
    DataSource sessionService;

    /**
     * Starts at RESULT_CANCEL, so a dialog closed without either button counts as cancelled.
     */
    int result = RESULT_CANCEL;

    /**
     * Set to true only at the end of applyRange, after all its requests have been issued.
     */
    boolean applied = false;

    /**
     * Current counts; they stay zero unless a stored default is found, and each is capped at its
     * max.
     */
    int daysBack = 0;

    int daysForward = 0;

    /**
     * Default limits of 7 back and 14 forward, replaced by SettingTable values when those are
     * non-empty.
     */
    int maxDaysBack = 7;

    int maxDaysForward = 14;

    private EditText daysBackInput;

    private EditText daysForwardInput;

    private Button backMinusButton;

    private Button backPlusButton;

    private Button forwardPlusButton;

    private Button forwardMinusButton;

    private Button okButton;

    private Button cancelButton;

    private TextView titleLabel;

    private View contentView;

    private TextView daysBackLabel;

    private TextView daysAheadLabel;

    CheckBox setDefaultBox;

    CheckBox showNextTimeBox;

    /**
     * Built during field initialization, before the constructor body wires them to the OK and
     * Cancel buttons.
     */
    private View.OnClickListener okClickListener = new ResetAndCloseClickListener(this);

    private View.OnClickListener cancelClickListener = new ConfirmCloseClickListener(this);

    public DateRangeDialog(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        contentView = inflater.inflate(R.layout.date_range, null);
        titleLabel = (TextView) contentView.findViewById(R.id.lbl_title);
        daysBackLabel = (TextView) contentView.findViewById(R.id.lbl_days_back);
        daysAheadLabel = (TextView) contentView.findViewById(R.id.lbl_days_ahead);

        daysBackInput = (EditText) contentView.findViewById(R.id.days_back);
        daysForwardInput = (EditText) contentView.findViewById(R.id.days_forward);

        backMinusButton = (Button) contentView.findViewById(R.id.back_minus);
        backMinusButton.setOnClickListener(new PrevPageClickListener(this));
        backPlusButton = (Button) contentView.findViewById(R.id.back_plus);
        backPlusButton.setOnClickListener(new NextPageClickListener(this));
        forwardMinusButton = (Button) contentView.findViewById(R.id.forward_minus);
        forwardMinusButton.setOnClickListener(new PrevItemClickListener(this));
        forwardPlusButton = (Button) contentView.findViewById(R.id.forward_plus);
        forwardPlusButton.setOnClickListener(new NextItemClickListener(this));

        okButton = (Button) contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(okClickListener);
        cancelButton = (Button) contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        setDefaultBox = (CheckBox) contentView.findViewById(R.id.set_default);
        showNextTimeBox = (CheckBox) contentView.findViewById(R.id.show_next_time);

        // Both count fields are disabled and unfocusable, so the user cannot type into them; in
        // this class their text is set only by updateDaysText.
        daysBackInput.setEnabled(false);
        daysBackInput.setFocusable(false);
        daysForwardInput.setEnabled(false);
        daysForwardInput.setFocusable(false);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before content is added to the window, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setCanceledOnTouchOutside(false);

        // Assigned before the loads below, which need it, as do the later saves.
        sessionService = BusinessLogic.getInstance();

        titleLabel.setText(PhraseHelper.getPhrase("DateRangeTitle", "Configure active job range..."));
        daysBackLabel.setText(PhraseHelper.getPhrase("DateRangeBack", "Days back") + ":");
        daysAheadLabel.setText(PhraseHelper.getPhrase("DateRangeAhead", "Days ahead") + ":");

        setDefaultBox.setText(PhraseHelper.getPhrase("DateRangeDefault", "Set as default"));
        showNextTimeBox.setText(PhraseHelper.getPhrase("DateRangeNextTime", "Ask me again next time"));

        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));

        RequestInfo _r2 = new RequestInfo("PersistentSessionInfo");
        OperationResult persData = sessionService.loadJob(_r2);
        // Stored defaults are read only from a successful, non-empty result, using its first
        // record.
        if (persData != null && persData.getStatus() == ResultState.Successful && persData.getResults().size() > 0) {
            Lookup persInfo = (Lookup) persData.getResults().get(0);
            if (persInfo != null) {
                String val_tmp = persInfo.getValue("DefaultDaysBack");
                // An empty string keeps the current count. A null value or non-numeric text
                // reaches Integer.parseInt and throws NumberFormatException.
                if (!"".equals(val_tmp)) {
                    daysBack = Integer.parseInt(val_tmp);
                }
                val_tmp = persInfo.getValue("DefaultDaysForward");
                if (!"".equals(val_tmp)) {
                    daysForward = Integer.parseInt(val_tmp);
                }
            }
        }

        // Limits come from the first SettingTable record, when there is one.
        Lookup settings = PhraseHelper.queryFirstRecord(sessionService, "SettingTable");
        if (settings != null) {
            String maxForwardDays = settings.getValue("NO_OF_FORWARD_DAYS");
            if (!StringUtils.isEmpty(maxForwardDays)) {
                maxDaysForward = StringUtils.toIntOrZero(maxForwardDays);
            }

            String maxBackwardDays = settings.getValue("NO_OF_BACKWARD_DAYS");
            if (!StringUtils.isEmpty(maxBackwardDays)) {
                maxDaysBack = StringUtils.toIntOrZero(maxBackwardDays);
            }
        }

        // Only the upper bound is enforced. For example, a stored back count of 10 with a limit of
        // 7 becomes 7, and saveDefaultRange writes 7 back.
        boolean needSave = false;

        if (daysBack > maxDaysBack) {
            daysBack = maxDaysBack;
            needSave = true;
        }

        if (daysForward > maxDaysForward) {
            daysForward = maxDaysForward;
            needSave = true;
        }

        if (needSave) {
            saveDefaultRange();
        }

        // Shows the final counts, after any clamping.
        updateDaysText();

    }

    /**
     * Repeats onCreate's label, stored-default and limit loading, including the clamping and
     * write-back, but leaves the window alone.
     */
    private void reloadSettings() {
        sessionService = BusinessLogic.getInstance();

        titleLabel.setText(PhraseHelper.getPhrase("DateRangeTitle", "Configure active job range..."));
        daysBackLabel.setText(PhraseHelper.getPhrase("DateRangeBack", "Days back") + ":");
        daysAheadLabel.setText(PhraseHelper.getPhrase("DateRangeAhead", "Days ahead") + ":");

        setDefaultBox.setText(PhraseHelper.getPhrase("DateRangeDefault", "Set as default"));
        showNextTimeBox.setText(PhraseHelper.getPhrase("DateRangeNextTime", "Ask me again next time"));

        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));

        RequestInfo _r2 = new RequestInfo("PersistentSessionInfo");
        OperationResult persData = sessionService.loadJob(_r2);
        if (persData != null && persData.getStatus() == ResultState.Successful && persData.getResults().size() > 0) {
            Lookup persInfo = (Lookup) persData.getResults().get(0);
            if (persInfo != null) {
                String val_tmp = persInfo.getValue("DefaultDaysBack");
                if (!"".equals(val_tmp)) {
                    daysBack = Integer.parseInt(val_tmp);
                }
                val_tmp = persInfo.getValue("DefaultDaysForward");
                if (!"".equals(val_tmp)) {
                    daysForward = Integer.parseInt(val_tmp);
                }
            }
        }

        Lookup settings = PhraseHelper.queryFirstRecord(sessionService, "SettingTable");
        if (settings != null) {
            String maxForwardDays = settings.getValue("NO_OF_FORWARD_DAYS");
            if (!StringUtils.isEmpty(maxForwardDays)) {
                maxDaysForward = StringUtils.toIntOrZero(maxForwardDays);
            }

            String maxBackwardDays = settings.getValue("NO_OF_BACKWARD_DAYS");
            if (!StringUtils.isEmpty(maxBackwardDays)) {
                maxDaysBack = StringUtils.toIntOrZero(maxBackwardDays);
            }
        }

        boolean needSave = false;

        if (daysBack > maxDaysBack) {
            daysBack = maxDaysBack;
            needSave = true;
        }

        if (daysForward > maxDaysForward) {
            daysForward = maxDaysForward;
            needSave = true;
        }

        if (needSave) {
            saveDefaultRange();
        }

        updateDaysText();

    }

    final void updateDaysText() {
        daysBackInput.setText(daysBack + "");
        daysForwardInput.setText(daysForward + "");
    }

    public final int getResult() {
        return result;
    }

    /**
     * Saves the default range first when Set as default is checked, then stores the Ask again
     * flag, then sends the range. sessionService must already be set, or an AssertionError is
     * thrown whether or not assertions are enabled.
     */
    private void applyRange() {
        if (sessionService == null) throw new AssertionError();
        if (setDefaultBox.isChecked()) {
            saveDefaultRange();
        }
        RequestInfo query = new RequestInfo("PersistentSessionInfo");

        // save the setting for showing dialog...
        DataValue2 dv = showNextTimeBox.isChecked() ? new DataValue2("1") : new DataValue2("0");
        query.getInputs().put("ShowDateRangeSelection", dv);
        query.setAction("ActionEdit");

        sessionService.loadJobSummary(query);

        // The range goes out as FromCount = daysBack and ToCount = daysForward, so 3 back and 5
        // ahead sends 3 and 5; no action is set on this request.
        RequestInfo _r = new RequestInfo("SubscribeWorkOrder");
        _r.getInputs().put("FromCount", new DataValue2(daysBack + ""));
        _r.getInputs().put("ToCount", new DataValue2(daysForward + ""));
        sessionService.loadJobSummary(_r);

        // If any request above throws, applied stays false.
        applied = true;

    }

    public final boolean isApplied() {
        return applied;
    }

    /**
     * Writes the current counts as the stored defaults with ActionEdit; onCreate calls it after
     * clamping, once sessionService has been set.
     */
    final void saveDefaultRange() {
        RequestInfo _r2 = new RequestInfo("PersistentSessionInfo");
        _r2.getInputs().put("DefaultDaysBack", new DataValue2(daysBack + ""));
        _r2.getInputs().put("DefaultDaysForward", new DataValue2(daysForward + ""));
        _r2.setAction("ActionEdit");
        sessionService.loadJobSummary(_r2);
    }

    /**
     * Stores only the Ask again flag, as 1 when checked and 0 otherwise; this is the same write
     * that applyRange performs.
     */
    final void saveShowNextTime() {
        RequestInfo _r2 = new RequestInfo("PersistentSessionInfo");
        DataValue2 dv = showNextTimeBox.isChecked() ? new DataValue2("1") : new DataValue2("0");
        _r2.getInputs().put("ShowDateRangeSelection", dv);
        _r2.setAction("ActionEdit");
        sessionService.loadJobSummary(_r2);
    }

}
