package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Map;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;

/**
 * Shows one outage message and lets the user answer it. The buttons offered, and the reply text
 * each one sends, come from the message's ConfirmType.
 */
public class OutageActivity extends BaseActivity {
	
    private static final String TAG = OutageActivity.class.getSimpleName();
    
    DataSource sender;
    String senderLoginId;
    String confirmType;
    String source;
    
    ConfirmationDialog loadingView;
    
    // The text fields, in order from top to bottom.
    private TextView subjectView;
    private TextView messageView;

    Button yesButton;
    Button noButton;
    Button okButton;
    Button cancelButton;    
    
    private ViewFlipper flipper;

    /**
     * All four buttons share this single listener instance. getButtonAnswer tells them apart by
     * comparing the view against the button fields.
     */
    private View.OnClickListener buttonClickListener = new OutageButtonClickListener(this);
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outage);
        
        // First make View references.
        subjectView = (TextView)findViewById(R.id.subject);
        messageView = (TextView)findViewById(R.id.message);

        yesButton = (Button)findViewById(R.id.yes);
        yesButton.setOnClickListener(buttonClickListener);
        noButton = (Button)findViewById(R.id.no);
        noButton.setOnClickListener(buttonClickListener);
        
        okButton = (Button)findViewById(R.id.ok);
        okButton.setOnClickListener(buttonClickListener);
        cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(buttonClickListener);
        
        flipper = (ViewFlipper)findViewById(R.id.flipper);
        
        loadingView = new ConfirmationDialog(this);       
    }
    
    private void onRefresh() {
        // Set labels and values.
        TextView labelView = (TextView)findViewById(R.id.textView2);
        labelView.setText(PhraseHelper.getPhrase("ScreenOutageNotificationTitle", "Outage notification"));
        
        labelView = (TextView)findViewById(R.id.text_current);
        labelView.setText(PhraseHelper.getPhrase("MsgSubject", "Subject") + ":");

        labelView = (TextView)findViewById(R.id.text_desc);
        labelView.setText(PhraseHelper.getPhrase("MsgText", "Text") + ":");
        
        // Initialize button text.
        yesButton.setText(PhraseHelper.getPhrase("ActionYes", "Yes"));
        noButton.setText(PhraseHelper.getPhrase("ActionNo", "No"));

        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
        
    }
    
    /**
     * Gets and displays PendingMessage data from the business layer.
     */
    @Override
    protected final void onRequestReady() {
        super.onRequestReady();

        // Set labels and values.
        TextView labelView = (TextView)findViewById(R.id.textView2);
        labelView.setText(PhraseHelper.getPhrase("ScreenOutageNotificationTitle", "Outage notification"));
        
        labelView = (TextView)findViewById(R.id.text_current);
        labelView.setText(PhraseHelper.getPhrase("MsgSubject", "Subject") + ":");

        labelView = (TextView)findViewById(R.id.text_desc);
        labelView.setText(PhraseHelper.getPhrase("MsgText", "Text") + ":");
        
        // Initialize button text.
        yesButton.setText(PhraseHelper.getPhrase("ActionYes", "Yes"));
        noButton.setText(PhraseHelper.getPhrase("ActionNo", "No"));

        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));

        // Get the core data for this outage.
        sender = InRService.getDataSource();
        Intent intent = getIntent();
        String item = intent.getStringExtra("MessageUID");
        source = intent.getStringExtra("Source");

        // The record is picked by the "Source" and "MessageUID" extras of the launching intent. It
        // is used without a null check, so a matching record must exist.
        Lookup message = PhraseHelper.queryFirstRecordWhere(sender, source, item);

        senderLoginId = message.getValue("FromLoginID");
        subjectView.setText(message.getValue("MsgSubject"));
        messageView.setText(message.getValue("MsgText"));
        confirmType = message.getValue("ConfirmType");
        
        // Without a confirmType, default to YES/NO.
        if (StringUtils.isEmpty(confirmType)) {
            // ConfirmType is a pipe-separated list. The first element selects the button group,
            // the second is the reply for Yes/OK, and the third is the reply for No/Cancel.
            // Example: "YESNO|Yes!!|No!!" splits into ["YESNO", "Yes!!", "No!!"].
            confirmType = "YESNO|Yes!!|No!!";
        }
        // split() takes a regular expression, so the pipe must be escaped. An unescaped "|" would
        // split between every character.
        String[] confirmArray = confirmType.split("\\|");
        String confirmAlternative = confirmArray[0];
        
        // A first element other than OK, YESNO or OKCANCEL leaves the flipper on whatever group it
        // already shows.
        if (confirmAlternative.equals("OK")) {
            // Display the OK button only.
            flipToButtons(R.id.ok_cancel);
            // OK shares the ok_cancel group and hides its Cancel button.
            cancelButton.setVisibility(View.GONE);
        } 
        
        if (confirmAlternative.equals("YESNO")) {
            // Display the YES/NO buttons.
            flipToButtons(R.id.yes_no);
        }
        
        if (confirmAlternative.equals("OKCANCEL")) {
            // Display the OK/CANCEL buttons.
            flipToButtons(R.id.ok_cancel);
            // Both buttons are made visible again because the OK case hides Cancel in this same
            // group.
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }    
        
    }
    
    /**
     * Make the visible button group match the ConfirmType, flipping at most 15 times.
     */
    private void flipToButtons(int id) {
        // The flipper wraps around, so any child within 15 steps is reached. The cap stops an id
        // that is not in the flipper from looping forever.
        int max = 15;
        while ( (flipper.getCurrentView().getId() != id) && (max > 0) ) {
            flipper.showNext();
            max--;
        }
    }
    
    /**
     * Clear the ConfirmType of this message, so it won't be displayed to the user again.
     */
    private void clearConfirmType() {
        
        // Sends an ActionEdit request that sets ConfirmType to empty for this source.
        RequestInfo request = new RequestInfo(source);
        request.setAction("ActionEdit");
        Map<String, DataValue2> inputData = request.getInputs();
        inputData.put("ConfirmType", new DataValue2(""));
        sender.loadJobSummary(request);
    }
    
    /**
     * Send a 1 time notification back to the person who sent the outage.
     * 
     * @param message = Text to send back.
     */
    private void sendMessage(String message) {

        // Sends an ActionSend request addressed to the outage sender's LoginID.
        RequestInfo request1 = new RequestInfo(source);
        request1.setAction("ActionSend");
        Map<String, DataValue2> inputData = request1.getInputs();
        inputData.put("LoginID", new DataValue2(senderLoginId));
        inputData.put("MsgSubject", new DataValue2(senderLoginId));
        inputData.put("MsgText", new DataValue2(message));
        sender.loadJobSummary(request1);        
    }
    
    /**
     * Get the text response for a particular answer to the dialog.
     *
     * @param view - The pressed button.
     * @return The corresponding text to send out.
     */
    String getButtonAnswer(View view) {
        // Get all possible answers.
        String[] confirmArray = confirmType.split("\\|");

        // Get the answer based on button id.
        int confirmIndex = 1;
        // Yes and OK map to index 1, and No and Cancel to index 2. Example: "OKCANCEL|Done" gives
        // "Done" for OK and "" for Cancel, because that array has only 2 elements.
        if (view == cancelButton || view == noButton) {
            confirmIndex = 2;
        }
        
        String answerStr = "";
        if (confirmIndex < confirmArray.length) {
            answerStr = confirmArray[confirmIndex];
        }
        
        return answerStr;
    }

    /**
     * Sends the answer back to the sender, if there is one, clears the
     * confirm type field and finishes this activity.
     */
    void sendReplyAndFinish(String message) {

        // An empty answer sends no reply. ConfirmType is still cleared and the activity still
        // finishes.
        if (!StringUtils.isEmpty(message)) {
            // Send the response as a fast message.
            RequestInfo request2 = new RequestInfo(source);
            request2.setAction("ActionSend");
            Map<String, DataValue2> inputData2 = request2.getInputs();
            inputData2.put("LoginID", new DataValue2(senderLoginId));
            inputData2.put("MsgSubject", new DataValue2(senderLoginId));
            inputData2.put("MsgText", new DataValue2(message));
            sender.loadJobSummary(request2);
        }
        
        // Clear the confirm_type field.
        RequestInfo request1 = new RequestInfo(source);
        request1.setAction("ActionEdit");
        request1.setOriginalData(PhraseHelper.queryFirstRecordWhere(sender, source, getIntent().getStringExtra("MessageUID")));
        Map<String, DataValue2> inputData = request1.getInputs();
        inputData.put("ConfirmType", new DataValue2(""));
        sender.loadJobSummary(request1);
        
        // Finish this particular activity.
        finish();
    }

        
}
