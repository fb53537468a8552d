package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.DataValue;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.MapRecord;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.SurveyItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The purpose of this class is:
 *
 * 1. To provide a distinct address header with a Send button.
 * 2. To reuse, as much as possible, the default implementation of BaseEditActivity.
 */
public class MessageComposeActivity extends BaseEditActivity
{
    /**
     * Used to split address input.
     */
    private static final String ADDRESS_SEPARATOR = ",";

    /*****************************
     * UI elements
     *****************************/

    private View headerView2 = null;
    protected Button sendButton;

    /**
     * Every new message starts with this importance.
     */
    private String defaultImportance = "3";

    /*****************************
     * Event listeners
     *****************************/

    private View.OnClickListener sendClickListener = new ComposeSendClickListener(this);

    /*****************************
     * Overrides
     *****************************/

    /**
     * Pass through to super class, and set up a successful message.
     *
     * @param savedInstanceState A map containing any activity state knowledge that has been
     *                           saved before.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        savedMessage = PhraseHelper.getPhrase("MsgInfoMsgSent", "Message sent...");
        // The compose screen always creates a new record.
        addMode = true;
    }

    /**
     * Adds the compose header with the Send button, and sets the title.
     */
    @Override
    protected final void setupHeader()
    {
        // Inflating with container as root attaches the header into it.
        headerView2 = LayoutInflater.from(this).inflate(R.layout.message_compose_header, secondaryHeader);

        /*****************************
         * Wire events, prepare for action
         *****************************/

        sendButton = ((Button) headerView2.findViewById(R.id.send));
        sendButton.setOnClickListener(sendClickListener);
        sendButton.setText(PhraseHelper.getPhrase("ActionSend", "Send"));

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(PhraseHelper.getPhrase("ActionCompose", "Compose"));
    }

    /**
     * Sets the label text.
     */
    private void updateHeaderLabels()
    {
        sendButton.setText(PhraseHelper.getPhrase("ActionSend", "Send"));
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(PhraseHelper.getPhrase("ActionCompose", "Compose"));
    }

    /**
     * Factory to actually create an item adapter for the list in question.
     */
    @Override
    protected final SurveyItemAdapter createAdapter()
    {
        return new MessageComposeAdapter();
    }

    /**
     * Creates the record for a new message, prefilled from the replied or forwarded message.
     */
    @Override
    protected final Lookup createNewRecord()
    {
        MapRecord record = new MapRecord();
        Intent intent = getIntent();

        Lookup source = null;

        // get current data
        if (intent.hasExtra("MessageUID") == true) {
            String key = intent.getStringExtra("MessageUID");

            List<Lookup> messages = PhraseHelper.queryRecords(dataSource, "UserMessage");
            for (Lookup message : messages) {
                if( message.getValue("MessageUID").equals(key)) {
                    source = message;
                    break;
                }
            }
        }

        boolean reply = false;
        String prefix = "";

        if (intent.hasExtra("Type")) {
            // A Type other than Reply or Forward is used as the prefix verbatim.
            prefix = intent.getStringExtra("Type");
            if( "Reply".equals(prefix) ) {
                prefix = PhraseHelper.getPhrase("ReplyTitle", "RE: ");
                reply = true;
            }
            else if( "Forward".equals(prefix) ) {
                prefix = PhraseHelper.getPhrase("ForwardTitle", "FW: ");
            }
        }

        if (source != null) {
            // For example, "RE: " plus "Status" gives "RE: Status".
            String subject = prefix + source.getValue("MsgSubject");
            String text = source.getValue("MsgText");
            record.putValue("MsgSubject", subject);
            record.putValue("MsgText", text);

            if(reply ) {
                // Only a reply addresses the original sender. A forward leaves recipients empty.
                String formatted = source.getValue("FromLoginID");
                record.putValue("LoginID", formatted);
            }
        }

        // Set even when no source message was found.
        record.putValue("Importance", defaultImportance);

        return record;
    }

    /**
     * Builds the request, merging the address fields into the "LoginID" input.
     *
     * @return
     *      A constructed request object; null if the request could not be built.
     */
    @Override
    protected final RequestInfo buildRequest()
    {
        RequestInfo request = new RequestInfo(screenDefinition.getDataSourceId());
        Map<String, DataValue2> inputs = request.getInputs();

        FieldViewModel modelTo = PhraseHelper.findItemByName(adapter.getRows(), "RecipientList");
        String recipients = modelTo.getValue();

        FieldViewModel modelBcc = PhraseHelper.findItemByName(adapter.getRows(), "LoginID");
        String bcc = modelBcc.getValue();

        // The merged address list is the only LoginID input, because the field loop below skips
        // both address fields.
        String value = mergeRecipients(recipients, bcc);
        inputs.put("LoginID", new DataValue2(value));

        // With no recipients the request is not built and an error is shown.
        if( !value.trim().equals("" )) {
            for (FieldViewModel modelItem : (List<FieldViewModel>) adapter.getRows()) {
                if (modelItem.getFieldName().equals("RecipientList"))
                    continue;

                if (modelItem.getFieldName().equals("LoginID"))
                    continue;

                // Hidden fields are neither validated nor sent.
                if( !modelItem.isVisible() )
                    continue;

                // The first invalid field aborts the request.
                if (!validateField(modelItem)) {
                    return null;
                }

                // if this is a drop-down, then map the model as well
                DataValue2 dataValue = null;

                if (modelItem.getOptions() != null) {
                    String type = modelItem.getField().getDataSrcLookupColumns();
                    // Drop-downs send the value, the selected model and the field key.
                    dataValue = new DataValue2(modelItem.getValue(), modelItem.getModel(), type);
                } else {
                    dataValue = new DataValue2(modelItem.getValue());
                }

                // Inputs are keyed by field label, not field name.
                inputs.put(modelItem.getFieldLabel(), dataValue);
            }

            return request;
        }

        List<DataValue> errors = new ArrayList<DataValue>();
        errors.add(new DataValue("", PhraseHelper.getPhrase("MsgErrMsgRecipientReq", "Message recipient is required."),
                false, null));
        OperationResult result = new OperationResult(ResultState.Fail, false, errors);

        showResults(result.getEntries(), null);

        return null;
    }

    /**
     * Concatenates the recipient field values into a comma-delimited list.
     */
    private static String mergeRecipients(String to, String cc)
    {
        StringBuilder result = new StringBuilder("");

        // Semicolons are accepted as separators and normalized to commas. "a;b" and "c" give
        // "a,b,c"; "a" with an empty second field gives "a,".
        to = to.replaceAll(";", ",");
        cc = cc.replaceAll(";", ",");

        appendSplitAddresses(to, result);
        appendSplitAddresses(cc, result);

        return result.toString();
    }

    /**
     * Split complex list into comma-delim list.
     *
     * @param split
     *          Source/split data.
     *
     * @param result
     *          Destination for output.
     */
    private static void appendSplitAddresses(String split, StringBuilder result)
    {
        String[] lines = split.split(ADDRESS_SEPARATOR);

        for (String line : lines) {
            // A separator is written only between entries.
            if( result.length() > 0 )
                result.append(ADDRESS_SEPARATOR);
            result.append(line);
        }
    }

    /**
     * Handles a selected options menu item.  ActionSend sends the message.
     *
     * @param item
     *          The selected menu item; its id is the index of the screen action.
     *
     * @return
     *          True if the selected menu item was recognized and handled; false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handler;

        List<ActionDefinition> options = screenDefinition.getApplicationActions();
        if (options == null) {
            handler = super.onOptionsItemSelected(item);
        } else {
            // The menu item id indexes the screen action list.
            ActionDefinition action = options.get(item.getItemId());
            if (action.getKey().equals("ActionSend")) {
                // The menu path reuses the Send button handler but passes no view.
                sendClickListener.onClick(null);
                handler = true;
            } else {
                handler = super.onOptionsItemSelected(item);
            }
        }

        return handler;
    }
}
