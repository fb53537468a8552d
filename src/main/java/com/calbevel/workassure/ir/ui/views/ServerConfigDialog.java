/*
 * Lets the user view and change the server address and port held in the MachineInfo record. Unlike
 * the other dialogs here, the view is built in onCreate, so serverInput and portInput are null
 * until the dialog is first shown. onCreate sets the labels and then loadMachineInfo reads the
 * current address and port through BusinessLogic, getting the result back directly. The button's
 * ServerConfigSaveClickListener writes the edited values back and dismisses only on a Successful
 * status.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;

public final class ServerConfigDialog
        extends Dialog {

    /**
     * Created in each constructor so it exists before onCreate attaches it to the button.
     */
    private View.OnClickListener saveListener;
    private View view;
    private TextView titleLabel;
    private TextView serverLabel;
    private TextView portLabel;
    /**
     * Read by ServerConfigSaveClickListener when saving; null before onCreate has run.
     */
    EditText serverInput;
    EditText portInput;
    private Button changeButton;

    public ServerConfigDialog(Context context) {
        super(context);
        saveListener = new ServerConfigSaveClickListener(this);
    }

    private ServerConfigDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        saveListener = new ServerConfigSaveClickListener(this);
    }

    private ServerConfigDialog(Context context, int themeResId) {
        super(context, themeResId);
        saveListener = new ServerConfigSaveClickListener(this);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Inflated through the system inflater service with no parent; addContentView below gives
        // it match-parent width and wrap-content height.
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.server_ip, null);
        titleLabel = (TextView) view.findViewById(R.id.lbl_title);
        serverLabel = (TextView) view.findViewById(R.id.lbl_server);
        portLabel = (TextView) view.findViewById(R.id.lbl_port);
        serverInput = (EditText) view.findViewById(R.id.server);
        portInput = (EditText) view.findViewById(R.id.port);
        changeButton = (Button) view.findViewById(R.id.change);
        changeButton.setOnClickListener(saveListener);
        window.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleLabel.setText(PhraseHelper.getPhrase("ServerTitle", "Configuring server ip and port"));
        serverLabel.setText(PhraseHelper.getPhrase("ServerServer", "Server") + ":");
        portLabel.setText(PhraseHelper.getPhrase("ServerPort", "Port") + ":");
        changeButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        // Touching outside cancels the dialog, leaving the stored address and port as they were.
        setCanceledOnTouchOutside(true);
        // Runs last, after the inputs exist, so it can prefill them.
        loadMachineInfo();
    }

    /**
     * Fills both inputs from the first result row when the load reports Successful; on any other
     * status, or a null row, the inputs keep their layout text.
     */
    private void loadMachineInfo() {
        RequestInfo request = new RequestInfo("MachineInfo");
        com.calbevel.workassure.ir.businesslogic.api.OperationResult result = BusinessLogic.getInstance().loadJob(request);
        if (result.getStatus() == com.calbevel.workassure.ir.businesslogic.api.ResultState.Successful) {
            Lookup row = (Lookup) result.getResults().get(0);
            if (row != null) {
                serverInput.setText(row.getValue("PrimaryDestAddr"));
                portInput.setText(row.getValue("PrimaryDestPort"));
            }
        }
    }
}
