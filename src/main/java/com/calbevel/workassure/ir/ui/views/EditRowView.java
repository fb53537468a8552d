/*
 * Shows one FieldViewModel as a row: outside EDIT mode as a caption plus formatted secondary text,
 * and in EDIT mode as the widget its item type calls for, such as a spinner, a text box with a
 * spinner, a checkbox or plain text. A ViewFlipper holds the alternative widgets, and showViewById
 * steps it to the one needed. The row listens to its own text boxes, spinners and checkbox, writes
 * each user change into the bound row, then calls notifySelected on the SurveyItemAdapter given to
 * setScreen. The updating flag is raised while widgets are filled, so the text and checkbox
 * callbacks this causes are not written back.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.field.ViewMode;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.ChecksumCipher;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.NoDefaultSpinner;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.SurveyItemAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Registers itself as the listener for every input widget in the inflated layout, so one instance
 * handles callbacks from both edit boxes and both spinners.
 */
public class EditRowView extends LinearLayout implements TextWatcher, AdapterView.OnItemSelectedListener,
        CheckBox.OnCheckedChangeListener {
	
	protected View rootView;
	protected ViewFlipper viewFlipper;
	protected ImageView rowImage;
	protected TextView primaryText;
	protected TextView secondaryText;
	protected EditText editText;
	protected EditText autoEditText;
	protected CheckBox checkBox;
	protected NoDefaultSpinner spinner;
	protected NoDefaultSpinner autoSpinner;
	protected FieldViewModel row;
	/**
	 * Rebuilt on every EDIT bind from the row's options; Spinner and AutoComp rows share this one
	 * field, so it holds the adapter of whichever was bound last.
	 */
	protected SortedItemAdapter spinnerAdapter;
	protected DataSource apiClient = null;
	/**
	 * Held weakly, so the row does not keep the adapter alive; getScreen returns null before
	 * setScreen is called or after the adapter is collected.
	 */
	protected WeakReference screenRef = null;
	/**
	 * Re-entry guard shared by the listeners: set while bindRow or refreshEditor fill widgets, and
	 * while onItemSelected or afterTextChanged write to the row, so nested callbacks return early.
	 */
	protected Boolean updating = false;

	public EditRowView(Context context) {
		super(context);
		initViews();
	}

	public EditRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public final void setScreen(SurveyItemAdapter screen) {
		this.screenRef = new WeakReference(screen);
	}

	public final void setApiClient(DataSource apiClient) {
		this.apiClient = apiClient;
	}
	
	private SurveyItemAdapter getScreen() {
		return (screenRef == null? null : (SurveyItemAdapter)screenRef.get());
	}

	private void initViews() {
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.row_edit, this);
		this.viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_modes);
		// With this off, the flipper measures only children that are not GONE, so the row takes
		// the height of the shown widget rather than of the tallest one.
		this.viewFlipper.setMeasureAllChildren(false);
		
		rowImage = (ImageView) rootView.findViewById(R.id.row_img);
		primaryText = (TextView) rootView.findViewById(R.id.text_primary);
		secondaryText = (TextView) rootView.findViewById(R.id.text_secondary);
		editText = (EditText) rootView.findViewById(R.id.edit);
		autoEditText = (EditText) rootView.findViewById(R.id.edit_auto);
		// Both boxes feed afterTextChanged, which reads the plain value from autoEditText
		// whichever box fired.
		editText.addTextChangedListener(this);
		autoEditText.addTextChangedListener(this);
		spinner = (NoDefaultSpinner) rootView.findViewById(R.id.spinner);
		autoSpinner = (NoDefaultSpinner) rootView.findViewById(R.id.spinner_auto);
		spinner.setOnItemSelectedListener(this);
		autoSpinner.setOnItemSelectedListener(this);
		checkBox = (CheckBox) rootView.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(this);
	}

	public void bindRow(FieldViewModel row) {
		final String primaryDisplay;
		this.row = row;
		ViewMode mode = this.row.getViewMode();
		DataItem field = this.row.getField();
		primaryText.setVisibility(VISIBLE);
		rowImage.setVisibility(VISIBLE);
		
		String caption = field.getDisplayName();
		// Required fields get a star only when editable, e.g. caption "Name" becomes "*Name";
		// read-only rows show the bare caption.
		primaryDisplay = (field.isRequired() && row.isEditable() ? "*" + caption : caption);

		primaryText.setText(primaryDisplay);
		if (this.row.getViewMode() != ViewMode.EDIT) {
			showViewById(R.id.text_secondary);
		}

		if (mode == ViewMode.EDIT) {
			// Set before the setters below so the setText and setChecked callbacks they trigger
			// return without changing the row.
			this.updating = true;
			DataItem item = this.row.getField();
			if (item.isEncrypted()) {
				String text = formatValue(item, this.row.getValue());
				this.secondaryText.setText(text);
			} else if (item.getItemType().equals("Label")) {
				this.secondaryText.setText(this.row.formatValue());
			}

			List<Lookup> options = null;
			// Options are cached on the row: the first bind queries the data source named by the
			// field and stores the list, and later binds reuse it.
			if (item.getItemType().equals("Spinner") || item.getItemType().equals("MultiSpinner")
					|| item.getItemType().equals("AutoComp")) {
				options = this.row.getOptions();
				if (options == null) {
					options = PhraseHelper.queryRecords(apiClient, this.row.getField().getDataSrcId());
					this.row.setOptions(options);
				}
			}
			
			if (item.getItemType().equals("Spinner")) {
				showViewById(R.id.spinner);
				spinnerAdapter = new SortedItemAdapter(options, item);
				spinner.setAdapter(spinnerAdapter);
				spinner.setPrompt(PhraseHelper.getPhrase("ChooseTitle", "Choose..."));
				final Lookup selected = this.row.getModel();
				if (selected != null) {
					// indexOf relies on Lookup equality to find the saved model among the options.
					spinner.setSelection(options.indexOf(selected));
				}
				// A single option is always selected, overriding the lookup above; e.g. a list of
				// one picks index 0 even when the row has no model.
				if (options.size() == 1) {
					spinner.setSelection(0);
				}
			}

			if (item.getItemType().equals("MultiSpinner")) {
				showViewById(R.id.text_secondary);
				secondaryText.setText(this.row.formatValue());
			}

			if (item.getItemType().equals("EditText")) {
				showViewById(R.id.text_secondary);
				secondaryText.setText(this.row.formatValue());
			}

			if (item.getItemType().equals("CheckBox")) {
				rowImage.setVisibility(View.GONE);
				primaryText.setVisibility(View.GONE);
				showViewById(R.id.checkbox);
				checkBox.setText(this.row.getField().getDisplayName());
				// Only the value "1" checks the box; "0" or any other value leaves it unchecked.
				// The checkbox shows the caption itself, which is why the image and primary text
				// are hidden.
				checkBox.setChecked(this.row.getValue().equals("1"));
			}

			if (item.getItemType().equals("AutoComp")) {
				showViewById(R.id.autocomplete);
				autoEditText.setText(this.row.getValue());
				spinnerAdapter = new SortedItemAdapter(options, item);
				autoSpinner.setAdapter(spinnerAdapter);
				autoSpinner.setPrompt(PhraseHelper.getPhrase("ChooseTitle", "Choose..."));
				final Lookup selected = this.row.getModel();
				if (selected != null) {
					autoSpinner.setSelection(options.indexOf(selected));
				}
				if (options.size() == 1) {
					autoSpinner.setSelection(0);
				}
			}

			// Hides the secondary line when no branch above put text in it, so an empty line takes
			// no space.
			this.secondaryText.setVisibility(StringUtils.isEmpty(secondaryText.getText().toString()) ? View.GONE
					: View.VISIBLE);
			this.updating = false;
		} else {
			if (field.isEncrypted()) {
				// Encrypted values are passed through formatValue and stored as the row's display
				// text before row.formatValue() is read for display.
				row.setDisplayText(formatValue(field, row.getValue()));
			}
			final String text = this.row.formatValue();
			this.secondaryText.setText(text);
			this.secondaryText.setVisibility(StringUtils.isEmpty(secondaryText.getText().toString()) ? View.GONE
					: View.VISIBLE);
		}

		// Passing null removes a pencil left from an earlier bind of this view.
		Drawable left = (row.isEditable() ? getResources().getDrawable(R.drawable.pencil) : null);
		this.primaryText.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);

		if (mode == ViewMode.SUMMARY) {
			rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_row));
		} else {
			rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_row_over));
		}
	}

	// AccountID of the current job record
	private static String getAccountId() {
		// Queried afresh on each call, so the encrypted path of afterTextChanged runs this lookup
		// twice.
		BusinessLogic bl = BusinessLogic.getInstance();
		Lookup record = PhraseHelper.queryFirstRecord(bl, "JobInfo");
		return record.getValue("AccountID");
	}
	
	/**
	 * Repeats the EDIT-mode widget setup of bindRow for the row already bound, leaving the
	 * caption, pencil icon and background as they are; a row must have been bound first.
	 */
	private void refreshEditor() {
		this.updating = true;
		DataItem item = this.row.getField();
		if (item.isEncrypted()) {
			String text = formatValue(item, this.row.getValue());
			this.secondaryText.setText(text);
		} else if (item.getItemType().equals("Label")) {
			this.secondaryText.setText(this.row.formatValue());
		}

		List<Lookup> options = null;
		if (item.getItemType().equals("Spinner")
				|| item.getItemType().equals("MultiSpinner") || item.getItemType().equals("AutoComp")) {
			options = this.row.getOptions();
			if (options == null) {
				options = PhraseHelper.queryRecords(apiClient, this.row.getField().getDataSrcId());
				this.row.setOptions(options);
			}
		}

		if (item.getItemType().equals("Spinner")) {
			showViewById(R.id.spinner);
			spinnerAdapter = new SortedItemAdapter(options, item);
			spinner.setAdapter(spinnerAdapter);
			spinner.setPrompt(PhraseHelper.getPhrase("ChooseTitle", "Choose..."));
			final Lookup selected = this.row.getModel();
			if (selected != null) {
				spinner.setSelection(options.indexOf(selected));
			}
			if (options.size() == 1) {
				spinner.setSelection(0);
			}
		}

		if (item.getItemType().equals("MultiSpinner")) {
			showViewById(R.id.text_secondary);
			secondaryText.setText(this.row.formatValue());
		}

		// Edit text field
		if (item.getItemType().equals("EditText")) {
			showViewById(R.id.text_secondary);
			secondaryText.setText(this.row.formatValue());
		}

		// CheckBox field
		if (item.getItemType().equals("CheckBox")) {
			rowImage.setVisibility(View.GONE);
			primaryText.setVisibility(View.GONE);
			showViewById(R.id.checkbox);
			checkBox.setText(this.row.getField().getDisplayName());
			checkBox.setChecked(this.row.getValue().equals("1"));
		}

		// AutoComp field
		if (item.getItemType().equals("AutoComp")) {
			showViewById(R.id.autocomplete);
			autoEditText.setText(this.row.getValue());
			spinnerAdapter = new SortedItemAdapter(options, item);
			autoSpinner.setAdapter(spinnerAdapter);
			autoSpinner.setPrompt(PhraseHelper.getPhrase("ChooseTitle", "Choose..."));
			final Lookup selected = this.row.getModel();
			if (selected != null) {
				autoSpinner.setSelection(options.indexOf(selected));
			}
			if (options.size() == 1) {
				autoSpinner.setSelection(0);
			}
		}

		this.secondaryText.setVisibility(StringUtils.isEmpty(secondaryText.getText().toString()) ? View.GONE
				: View.VISIBLE);
		this.updating = false;
	}

	private void showViewById(int id) {
		short count = 15;
		// Steps forward at most 15 times, wrapping past the last child, until the current child
		// has the wanted id; e.g. a target two children ahead takes two steps. If no child
		// matches, the flipper stays on whichever child the last step reached and an error is
		// logged.
		while (viewFlipper.getCurrentView().getId() != id && count > 0) {
			viewFlipper.showNext();
			count--;
		}
		if (viewFlipper.getCurrentView().getId() != id) {
			Log.e("EditRowView", "id not found: " + id);
		}
	}

	/**
	 * The adapter of the spinner that fired is used first; autoSpinner's is used only when that one
	 * has none. The stored value is the chosen Lookup's foreign key column. The screen is notified
	 * only when the value or the model reference changes, so picking the same item again does
	 * nothing.
	 */
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The flag also blocks callbacks caused while notifySelected runs.
		if (!updating) {
			updating = true;
			SortedItemAdapter adapter = (SortedItemAdapter)parent.getAdapter();
			if (adapter == null) {
				adapter = (SortedItemAdapter)autoSpinner.getAdapter();
			}
			if ( adapter != null ) {
				// Position is read against the adapter chosen above, so it follows that adapter's
				// sorted order.
				Lookup model = (Lookup)adapter.getItem(position);
				String value = model.getValue(adapter.getDescriptor().getForeignKey());
				if ( !row.getValue().equals(value) || row.getModel() != model ) {
					row.setValue(value);
					row.setModel(model);
					getScreen().notifySelected(row);
				}
			}
			updating = false;
		}
	}

	public void onNothingSelected(AdapterView parent) {
	}
	
	/**
	 * Stores "1" or "0" and notifies. setChecked in bindRow also lands here when it changes
	 * the box state, and is ignored while updating is set.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (updating) {
			return;
		}
		if ( isChecked) {
			row.setValue("1");
		} else {
			row.setValue("0");
		}
		getScreen().notifySelected(row);
	}

	public void afterTextChanged(Editable s) {
		if (!updating) {
			updating = true;
			String fieldDisplay = autoEditText.getText().toString();
			// A stored value equal to the box's text causes no write and no notification.
			if (!row.getValue().equals(fieldDisplay)) {
				
				if (row.getField().isEncrypted()) {
					String text = s.toString();
					// Empty text leaves the stored value unchanged, yet the screen is still
					// notified below.
					if (!StringUtils.isEmpty(text)) {
						String accountId = getAccountId();
						// The entered text is stored only in ChecksumCipher.encrypt form, keyed by
						// the job's account id; the display text is then built from that stored
						// result.
						String encrypted = ChecksumCipher.encrypt(text, accountId);
						row.setValue(encrypted);
						// PaymentIDNumber items pass true to maskValue; every other encrypted item
						// passes false.
						boolean isPaymentId = row.getField().getItemId().equals("PaymentIDNumber");
						row.setDisplayText(ChecksumCipher.maskValue(encrypted, getAccountId(), isPaymentId));
					}
				} else {
					row.setValue(fieldDisplay);
				}
				getScreen().notifySelected(row);
			}
			updating = false;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Returns "" for an empty value without looking up the account id; otherwise returns
	 * ChecksumCipher.maskValue of the value with the current account id and the PaymentIDNumber
	 * flag.
	 */
	private static String formatValue(DataItem item, String text) {
		String value = text;
		boolean isPaymentId = item.getItemId().equals("PaymentIDNumber");
		return (StringUtils.isEmpty(value) ? "" : ChecksumCipher.maskValue(value, getAccountId(), isPaymentId));
	}
}
