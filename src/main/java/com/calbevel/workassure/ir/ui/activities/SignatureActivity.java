/*
 * Drives a four-step customer signing flow held in a ViewFlipper: choose a language, read the
 * terms text, read the receipt text, then sign. onCreate wires the views and shows step one. Once
 * onRequestReady supplies the data source, it fills the language spinner, and loadFirstSignature
 * fetches the Signature records and previews the first stored signature. loadSignatures reloads
 * the records for a language code. showSignature fills steps two to four from one record and
 * chooses between the saved image and the drawing pad. saveSignature sends the pad's Base64 image
 * as an edit of the current record; printReceipt runs it before requesting a print, and the
 * options menu routes ActionPrint to printReceipt.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.field.TreeNode;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.views.SignatureView;

import java.util.ArrayList;
import java.util.List;

public class SignatureActivity extends BaseStructuredActivity {

	protected static final String LOG_TAG = SignatureActivity.class.getSimpleName();

	protected View rootView;
	protected ViewFlipper viewSwitcher;

	protected View step1View;
	protected Spinner languageSpinner;
	protected com.calbevel.workassure.ir.ui.views.SortedItemAdapter languageAdapter;
	protected Button showSurveyButton;
	protected Button nextStep1Button;

	protected ImageView firstSignatureImage;

	protected View step2View;
	protected TextView step2TitleText;
	protected TextView conditionsText;
	protected CheckBox termsAcceptCheck;
	protected Button nextStep2Button;
	protected Button prevStep2Button;
	protected TextView countStep2Text;

	protected View step3View;
	protected TextView step3TitleText;
	protected TextView receiptText;
	protected CheckBox receiptAcceptCheck;
	protected Button nextStep3Button;
	protected Button prevStep3Button;
	protected TextView countStep3Text;

	protected View step4View;
	protected TextView step4TitleText;
	protected ViewFlipper signatureSwitcher;
	protected ImageView signatureImage;
	protected Button printReceiptButton;
	protected SignatureView signaturePad;
	protected Button clearSignatureButton;
	protected Button prevStep4Button;
	protected Button nextStep4Button;
	protected TextView countStep4Text;

	/**
	 * Lookup records from the last successful Signature load. The list is null until a load
	 * succeeds and is left unchanged when a load fails. showSignature and saveSignature index into
	 * it without a null check.
	 */
	List signatures = null;
	/**
	 * Index of the record shown in steps two to four. showSignature sets it, and saveSignature
	 * uses it to pick the record to edit.
	 */
	int currentIndex = 0;
	boolean hasLoaded = false;
	/**
	 * Customer language passed to getCustomerPhrase and to the save and print requests. Only
	 * loadSignatures sets it, and it does so even when its load fails.
	 */
	String languageCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same key as the record loaded into screenDefinition in onRequestReady.
		screenName = "ScreenSignature";

        // The layout is inflated into the inherited contentZone container, and every lookup below
        // searches it through rootView.
        rootView = LayoutInflater.from(this).inflate(R.layout.signature, contentZone);

		viewSwitcher = (ViewFlipper) rootView.findViewById(R.id.view_switcher);

		// view 1
		step1View = rootView.findViewById(R.id.step1);
		languageSpinner = (Spinner) rootView.findViewById(R.id.language);
		nextStep1Button = (Button) rootView.findViewById(R.id.next1);
		nextStep1Button.setOnClickListener(nextStep1Listener);
		firstSignatureImage = (ImageView) rootView.findViewById(R.id.first_signature_view);
        showSurveyButton = (Button) rootView.findViewById(R.id.show_survey);
		showSurveyButton.setOnClickListener(showSurveyListener);
		// view 2
		step2View = rootView.findViewById(R.id.step2);
		step2TitleText = (TextView) rootView.findViewById(R.id.step2_title);
		conditionsText = (TextView) rootView.findViewById(R.id.conditions_text);
		// A scrolling movement method lets long terms text scroll inside its own TextView;
		// receiptText below gets the same treatment.
		conditionsText.setMovementMethod(new ScrollingMovementMethod());
		termsAcceptCheck = (CheckBox) rootView.findViewById(R.id.terms_accept);
		termsAcceptCheck.setOnCheckedChangeListener(termsCheckedListener);
		nextStep2Button = (Button) rootView.findViewById(R.id.next2);
		nextStep2Button.setOnClickListener(nextStep2Listener);
		// Starts disabled. setTermsAccepted re-enables it only when the job is not editable.
		nextStep2Button.setEnabled(false);
		prevStep2Button = (Button) rootView.findViewById(R.id.prev2);
		prevStep2Button.setOnClickListener(prevStep2Listener);
		countStep2Text = (TextView) rootView.findViewById(R.id.count2);
		// view 3
		step3View = rootView.findViewById(R.id.step3);
		step3TitleText = (TextView) rootView.findViewById(R.id.step3_title);
		receiptText = (TextView) rootView.findViewById(R.id.receipt_text);
		receiptText.setMovementMethod(new ScrollingMovementMethod());
		receiptAcceptCheck = (CheckBox) rootView.findViewById(R.id.receipt_accept);
		receiptAcceptCheck.setOnCheckedChangeListener(receiptCheckedListener);
		nextStep3Button = (Button) rootView.findViewById(R.id.next3);
		nextStep3Button.setOnClickListener(nextStep3Listener);
		// Same rule as the step two button: disabled here, and enabled by setTermsAccepted only
		// for jobs that are not editable.
		nextStep3Button.setEnabled(false);
		prevStep3Button = (Button) rootView.findViewById(R.id.prev3);
		prevStep3Button.setOnClickListener(prevStep3Listener);
		countStep3Text = (TextView) rootView.findViewById(R.id.count3);
		// view 4
		step4View = rootView.findViewById(R.id.step4);
		step4TitleText = (TextView) rootView.findViewById(R.id.step4_title);
		signatureSwitcher = (ViewFlipper) rootView.findViewById(R.id.signature_switcher);
		signatureImage = (ImageView) rootView.findViewById(R.id.signature_view);
		printReceiptButton = (Button) rootView.findViewById(R.id.print_receipt);
		printReceiptButton.setOnClickListener(printReceiptListener);
		signaturePad = (SignatureView) rootView.findViewById(R.id.signature);
		clearSignatureButton = (Button) rootView.findViewById(R.id.clear_sig);
		clearSignatureButton.setOnClickListener(clearSignatureListener);
		prevStep4Button = (Button) rootView.findViewById(R.id.prev4);
		prevStep4Button.setOnClickListener(prevStep4Listener);
		nextStep4Button = (Button) rootView.findViewById(R.id.next4);
		nextStep4Button.setOnClickListener(nextStep4Listener);
		countStep4Text = (TextView) rootView.findViewById(R.id.count4);

        // apply translations
        applyStep1Texts();

		// start with first slide
		showMainStep(step1View);
	}

	/**
	 * Step one labels use getPhrase, which takes no language code, unlike the customer phrases
	 * used for the later steps in onRefresh.
	 */
	private void applyStep1Texts() {
        TextView signatureText = (TextView) rootView.findViewById(R.id.textView1);
        signatureText.setText(PhraseHelper.getPhrase("SignatureStep1", "Step 1. Choose language"));

        TextView languageText = (TextView) rootView.findViewById(R.id.text_lang);
        languageText.setText(PhraseHelper.getPhrase("Language", "Language"));

        showSurveyButton.setText(PhraseHelper.getPhrase("ScreenSurvey", "Survey"));

        nextStep1Button.setText(PhraseHelper.getPhrase("ActionNext", "Next"));
    }

	/**
	 * Takes the data source from InRService and loads the screen definition that the options menu
	 * reads. It then binds the language spinner and previews the first signature. Every method
	 * that uses dataSource depends on this having run first.
	 */
	@Override
	protected void onRequestReady() {
		super.onRequestReady();

        dataSource = InRService.getDataSource();

		screenDefinition = dataSource.loadRecord("ScreenSignature");

		// load languages
        List list = PhraseHelper.queryRecords(dataSource, "CustomerLanguageTable");
        List fields = new ArrayList();
        fields.add("LanguageDesc");
        DataItem returnType = new DataItem("", "LanguageDesc", "", true, 100, "", "", "LanguageCode", null, fields, "", "", "", "", "", false);
		languageAdapter = new com.calbevel.workassure.ir.ui.views.SortedItemAdapter(list, returnType);
		languageSpinner.setAdapter(languageAdapter);
		// The adapter itself handles selection events, so a new adapter also needs the listener
		// set again, as reloadLanguages does.
		languageSpinner.setOnItemSelectedListener(languageAdapter);
		// load first signature
		loadFirstSignature();
	}

	/*
		Back keylistener
	 */

	protected boolean consumeBack(boolean peek) {
		// Returns false whatever peek is.
		return false;
	}


	/**
	 * Steps 2 to 4 use getCustomerPhrase with languageCode, so they follow the chosen
	 * customer language. Step 1 texts use getPhrase.
	 */
	protected void onRefresh() {
		// apply translations
		step2TitleText.setText(PhraseHelper.getCustomerPhrase(languageCode, "SignatureStep2", "Step 2. Terms and conditions"));

		nextStep2Button.setText(PhraseHelper.getCustomerPhrase(languageCode, "Next", "Next"));
		prevStep2Button.setText(PhraseHelper.getCustomerPhrase(languageCode, "Back", "Back"));
		termsAcceptCheck.setText(PhraseHelper.getCustomerPhrase(languageCode, "TermsAccept", "I Accept Terms and Conditions"));

		step3TitleText.setText(PhraseHelper.getCustomerPhrase(languageCode, "SignatureStep3", "Step 3. Receipt"));
		nextStep3Button.setText(PhraseHelper.getCustomerPhrase(languageCode, "Next", "Next"));
		prevStep3Button.setText(PhraseHelper.getCustomerPhrase(languageCode, "Back", "Back"));
		receiptAcceptCheck.setText(PhraseHelper.getCustomerPhrase(languageCode, "ReceiptAccept", "I accept receipt"));

		step4TitleText.setText(PhraseHelper.getCustomerPhrase(languageCode, "SignatureStep4", "Step 4. Please sign"));
		printReceiptButton.setText(PhraseHelper.getCustomerPhrase(languageCode, "SignaturePrint", "Print receipt"));
		clearSignatureButton.setText(PhraseHelper.getCustomerPhrase(languageCode, "SignatureClear", "Clear"));
		nextStep4Button.setText(PhraseHelper.getCustomerPhrase(languageCode, "SignatureComplete", "Complete"));
		prevStep4Button.setText(PhraseHelper.getCustomerPhrase(languageCode, "Back", "Back"));
	}

	/**
	 * Flips viewSwitcher forward until nextView is current, at most 15 times. ViewFlipper wraps
	 * from its last child back to the first, so any child is reached if there are no more than 15
	 * flips to it. For example, if the steps are children 0 to 3, going from child 0 to child 3
	 * takes three calls. A view that is not a child leaves the flipper where the loop stopped and
	 * logs an error. Each call also refreshes the visibility of the survey and clear buttons.
	 */
	protected void showMainStep(View nextView) {
		// search with max limit of viewcount, to prevent infinite loop
		for(int i = 15; viewSwitcher.getCurrentView() != nextView && i > 0; i--) {
			viewSwitcher.showNext();
		}

		// clear button is only shown when editing is allowed
		int showSmsControls = PhraseHelper.isJobEditable()? View.VISIBLE : View.INVISIBLE;

		// look for survey menu item
		TreeNode surveyMenu = MenuManager.getInstance().getMenuByScreenId("ScreenCustomerSurvey");
		// When no survey menu entry exists, the button's visibility is left as it was.
		if(surveyMenu != null){
			if(surveyMenu.isVisible())
				showSurveyButton.setVisibility(View.VISIBLE);
			else
				showSurveyButton.setVisibility(View.INVISIBLE);
		}
		// INVISIBLE hides the clear button on jobs that cannot be edited but keeps its space in
		// the layout.
		clearSignatureButton.setVisibility(showSmsControls);

		if(viewSwitcher.getCurrentView() != nextView){
			Log.e(LOG_TAG, "View not found in view flipper");
		}
	}

    /**
     * Same bounded search as showMainStep, applied to the flipper that holds the saved signature
     * image and the signature pad.
     */
    protected void showSignatureStep(View nextView) {
        // search with max limit of viewcount, to prevent infinite loop
        for(int i = 15; signatureSwitcher.getCurrentView() != nextView && i > 0; i--) {
            signatureSwitcher.showNext();
        }

        if(signatureSwitcher.getCurrentView() != nextView){
            Log.e(LOG_TAG, "View not found in view flipper");
        }
    }

	/**
	 * Builds a fresh adapter from a new CustomerLanguageTable query, exactly as onRequestReady
	 * does. It registers the adapter as both the spinner's adapter and its selection listener.
	 */
	private void reloadLanguages() {
        // rebind the data, for refrshing the language
        List list = PhraseHelper.queryRecords(dataSource, "CustomerLanguageTable");
        List fields = new ArrayList();
        fields.add("LanguageDesc");
        DataItem returnType = new DataItem("", "LanguageDesc", "", true, 100, "", "", "LanguageCode", null, fields, "", "", "", "", "", false);
        languageAdapter = new com.calbevel.workassure.ir.ui.views.SortedItemAdapter(list, returnType);
        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setOnItemSelectedListener(languageAdapter);
    }

	/**
	 * Stores langCode first, so languageCode changes even when the load fails. On a null or
	 * unsuccessful result the previous signatures list is kept. currentIndex is not reset here, so
	 * showSignature needs an index inside the new list.
	 */
	void loadSignatures(String langCode) {
		languageCode = langCode;

		// fill list
		RequestInfo request = new RequestInfo("Signature");
		request.getInputs().put("LanguageCode", new DataValue2(langCode));
		OperationResult response = dataSource.loadJob(request);
		if(response == null || response.getStatus() != ResultState.Successful) {
			return;
		}
		// store signatures
		signatures = response.getResults();
	}

	/**
	 * Precondition: signatures is non-null and 0 <= index < signatures.size(); otherwise the get
	 * call throws.
	 */
	void showSignature(int index) {
		currentIndex = index;

		// get data
		Lookup entry = (Lookup) signatures.get(index);
		conditionsText.setText(entry.getValue("TermsAndConditionInfo"));
		receiptText.setText(entry.getValue("ReceiptInfo"));
		String imageString = entry.getValue("Signature");

		// if there is already a signature
		boolean isSigned = !StringUtils.isEmpty(imageString);
		// set state of the checkboxes
		setTermsAccepted(isSigned);

		// if signature already given, show saved image
		if(isSigned) {
			// A stored value must be valid Base64, or Base64.decode throws
			// IllegalArgumentException. Bytes that are not an image make decodeByteArray return
			// null, which leaves the ImageView empty.
			byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

			signatureImage.setImageBitmap(decodedByte);

			showSignatureStep(signatureImage);
		}else{
			// An unsigned record on a job that cannot be edited shows the image view instead of
			// the pad, so nothing can be drawn.
			if(!PhraseHelper.isJobEditable()) {
				// nothing to show
				showSignatureStep(signatureImage);
			} else {
				showSignatureStep(signaturePad);
				// Clearing after the switch drops strokes left from a previously shown record, so
				// hasContent in saveSignature reflects only drawing done for this record.
				signaturePad.clear();
			}
		}

		// For index 1 in a list of 3 with the default phrase this gives "(2 of 3)". The same text
		// goes to all three step counters.
		String countText = "(" + String.valueOf((index + 1)) + " " + PhraseHelper.getCustomerPhrase(languageCode, "Of", "of") + " " + signatures.size() + ")";
		countStep2Text.setText(countText);
		countStep3Text.setText(countText);
		countStep4Text.setText(countText);
	}

	/**
	 * Sends the request without a LanguageCode input and replaces signatures on success. Only
	 * record 0 is examined, and the checkboxes are set from whether it is signed. An empty list or
	 * a failed load leaves every view unchanged.
	 */
	final void loadFirstSignature() {
		/*
			Loads the signatures and shows the image of the first one, if signed
		 */
		RequestInfo request = new RequestInfo("Signature");
		OperationResult response = dataSource.loadJob(request);
		if(response == null || response.getStatus() != ResultState.Successful) {
			return;
		}
		// store signatures
		signatures = response.getResults();

		if(signatures.size() > 0) {
			Lookup entry = (Lookup) signatures.get(0);
			String imageString = entry.getValue("Signature");

			// if there is already a signature
			boolean isSigned = !StringUtils.isEmpty(imageString);
			// set state of the checkboxes
			setTermsAccepted(isSigned);

			// if signature already given, show saved image
			if (isSigned) {
				byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

				firstSignatureImage.setImageBitmap(decodedByte);
			}
		}
	}

	/**
	 * Returns false only when a save request was sent and did not succeed. Every path that sends
	 * nothing returns true, which lets printReceipt go on.
	 */
	final boolean saveSignature() {
		/*
		Saves only while the signature pad is shown
	 	*/
		// if pad not shown, leave it
		if(!(signatureSwitcher.getCurrentView() == signaturePad))
			return true;

		// get data
		Lookup entry = (Lookup) signatures.get(currentIndex);

		// check for new signature (from pad) or already set
		boolean hasSigned = signaturePad.hasContent();
		boolean isAlreadySigned = !StringUtils.isEmpty(entry.getValue("Signature"));
		// A request is sent if the pad has strokes or the record already holds a signature. In the
		// second case with an untouched pad, imageString stays empty, and that empty value is what
		// is sent.
		boolean signNow = isAlreadySigned || hasSigned;
		String imageString = "";

		// if pad is 'dirty', get signature string
		if(hasSigned )
			imageString = signaturePad.toBase64String();

		// if signature given
		if(signNow) {
			// prepare request
			RequestInfo request = new RequestInfo("Signature");
			request.setAction("ActionEdit");
			// The current record goes along as the original data of the ActionEdit request,
			// together with the language and image inputs.
			request.setOriginalData(entry);
			request.getInputs().put("LanguageCode", new DataValue2(languageCode));
			request.getInputs().put("Signature", new DataValue2(imageString));

			// save signature
			OperationResult response = dataSource.loadJobSummary(request);
			// A null response returns false with no message; an unsuccessful one shows its entries
			// through showResults.
			if(response == null) {
				return false;
			}
			if(response.getStatus() != ResultState.Successful) {
				showResults(response.getEntries(), null);
				return false;
			}
			// saved ok
			Toaster.show(this, PhraseHelper.getPhrase("MsgInfoSaved", "Saved..."));
		}
		return true;
	}

	/**
	 * Saves first and stops if that fails, so a print never follows a failed save. Only a
	 * non-null, unsuccessful response shows errors. A null response falls into the else branch and
	 * shows the printing toast.
	 */
	final void printReceipt(){
		if(!saveSignature())
			return;

		// prepare request
		RequestInfo request = new RequestInfo("Signature");
		request.getInputs().put("LanguageCode", new DataValue2(languageCode));
		request.setAction("ActionPrint");

		// print receipt
		OperationResult response = dataSource.loadJobSummary(request);
		if(response != null && response.getStatus() != ResultState.Successful) {
			// error message
			showResults(response.getEntries(), null);
		} else {
			Toaster.show(rootView.getContext(), PhraseHelper.getPhrase("MsgInfoPrinting", "Printing..."));
		}
	}

	/**
	 * Starts the survey screen through an implicit intent with this action string, passing
	 * ScreenCustomerSurvey as the ScreenId extra.
	 */
	void openSurvey() {
		Intent i = new Intent("com.calbevel.workassure.ir.SHOW_CUSTOMER_SURVEY");
		i.putExtra("ScreenId", "ScreenCustomerSurvey");
		startActivity(i);
	}

	private void goBack() {
		onBackPressed();
	}

	/**
	 * True only when the CustomerSurvey query returns a non-null, non-empty list.
	 */
	boolean hasSurvey() {
		List list = PhraseHelper.queryRecords(dataSource, "CustomerSurvey");
		return list != null && list.size() != 0;
	}

	/*
	 * Event handlers and helpers
 	 */
	private void setTermsAccepted(boolean isChecked) {
		// Callers pass whether the record is signed, so both boxes share that state. setChecked
		// notifies the registered OnCheckedChangeListeners when the value actually changes.
		termsAcceptCheck.setChecked(isChecked);
		receiptAcceptCheck.setChecked(isChecked);

		// if editing not allowed, hide checks, and enable next buttons
		if(!PhraseHelper.isJobEditable()) {
			termsAcceptCheck.setVisibility(View.GONE);
			receiptAcceptCheck.setVisibility(View.GONE);

			// With the checkboxes hidden they cannot be ticked, so the next buttons of steps two
			// and three are enabled here. In the editable branch their enabled state is not
			// touched.
			nextStep2Button.setEnabled(true);
			nextStep3Button.setEnabled(true);
		} else {
			termsAcceptCheck.setVisibility(View.VISIBLE);
			receiptAcceptCheck.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each listener receives this activity and is attached in onCreate. These field initialisers
	 * run before onCreate, so the fields are set when setOnClickListener is called.
	 */
	private View.OnClickListener nextStep1Listener = new SignatureSelectionClickListener(this);
	private View.OnClickListener nextStep2Listener = new SignatureShowStep3ClickListener(this);
	private View.OnClickListener prevStep2Listener = new SignaturePreviousClickListener(this);
	private View.OnClickListener nextStep3Listener = new SignatureNextStepClickListener(this);
	private View.OnClickListener prevStep3Listener = new SignatureShowStep2ClickListener(this);
	private View.OnClickListener prevStep4Listener = new SignatureOpenNextPanelClickListener(this);
	private View.OnClickListener nextStep4Listener = new SignatureAdvanceClickListener(this);
	private View.OnClickListener printReceiptListener = new SignatureRefreshClickListener(this);
	private View.OnClickListener clearSignatureListener = new SignatureClearClickListener(this);

	private View.OnClickListener showSurveyListener = new SignatureSubmitClickListener(this);

	private CompoundButton.OnCheckedChangeListener termsCheckedListener = new SignatureOptionOneCheckListener(this);
	private CompoundButton.OnCheckedChangeListener receiptCheckedListener = new SignatureOptionTwoCheckListener(this);

	/**
	 * Fills the menu with the visible actions of the screen.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// No menu appears until onRequestReady has loaded screenDefinition.
		if (screenDefinition == null)
			return false;

		menu.clear();

		// load menu
		List actions = screenDefinition.getApplicationActions();
		for (int i = 0; i < actions.size(); i++) {
			ActionDefinition currentAction = (ActionDefinition) actions.get(i);
			if (!currentAction.getVisible())
				continue;
			// The item id is the action's index in the full list, so ids stay aligned even when
			// hidden actions are skipped. For example, with actions A (hidden), B and C, the items
			// get ids 1 and 2.
			menu.add(Menu.NONE, i, Menu.NONE, currentAction.getLabel());
		}
		return true;
	}

	/**
	 * Runs the screen action that belongs to the selected menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		List actions = screenDefinition.getApplicationActions();
		if (actions == null)
			return super.onOptionsItemSelected(item);

		// printing is handled by this screen
		ActionDefinition action = (ActionDefinition) actions.get(item.getItemId());
		// The action is looked up by item id, which onPrepareOptionsMenu set to the list index.
		// ActionPrint is handled here and returns true without calling super. Every other action
		// goes to handleAction and then to the base handler, whose result is returned.
		if (action.getKey().equals("ActionPrint")) {
			printReceipt();
			result = true;
		} else {
			// delegate other actions conventionally
			handleAction(action, null);
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
