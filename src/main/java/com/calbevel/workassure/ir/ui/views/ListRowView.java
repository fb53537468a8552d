/*
 * Draws one row of a list defined by a ScreenDefinition: bindRow picks the ListDefinition for the
 * row's ViewMode and fills the texts from its templates, or draws a divider heading, while
 * showHeader styles the row as the list's title bar. In EDIT mode the definition's editor item
 * decides between a text box and a spinner whose options are loaded through BusinessLogic using
 * another column of the row. Each user edit is put into the FieldModel under the editor's key and
 * reported to the ItemActionListener through onRemove. setDefinition must come before bindRow or
 * showHeader, and setListener before any edit.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calbevel.workassure.ir.DrawableIds;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.ListDefinition;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.field.DetailMode;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.field.ViewMode;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.FieldIntReader;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.InputFieldHelper;
import com.calbevel.workassure.ir.ui.ItemActionListener;
import com.calbevel.workassure.ir.ui.LabelTemplateRenderer;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingFormatArgumentException;

public class ListRowView extends LinearLayout implements TextWatcher, AdapterView.OnItemSelectedListener {
	protected ScreenDefinition screenDefinition;
	protected FieldModel screenRow;
	protected View rowView;
	protected View rootLayout;
	protected ViewFlipper viewFlipper;
	protected ImageView rowImage;
	protected TextView primaryText;
	protected TextView secondaryText;
	protected EditText editText;
	protected Spinner spinner;
	protected SortedItemAdapter spinnerAdapter;
	/**
	 * Backgrounds are loaded once in initViews and reused on every bind.
	 */
	protected Drawable blueBackground;
	protected Drawable headerBackground;
	protected Drawable rowBackground;
	protected Drawable overBackground;
	protected ItemActionListener listener;
	protected DetailMode displayMode = DetailMode.SUMMARY_DETAILS;
	protected boolean updating = false;
	/**
	 * Spinner position chosen during bindRow; its later selection callback does not write to the row.
	 */
	private int bindSelection = -1;

	public ListRowView(Context context) {
		super(context);
		initViews();
	}

	public ListRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public final void setDefinition(ScreenDefinition screenInfo) {
		this.screenDefinition = screenInfo;
	}
	
	public final void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	private void setDisplayMode(DetailMode mode) {
		this.displayMode = mode;
	}

	private void initViews() {

		rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_list, this);
		rootLayout = rowView.findViewById(R.id.root);
		this.viewFlipper = (ViewFlipper) rowView.findViewById(R.id.view_modes);
		// With this off, GONE children are not measured, so the row sizes to the shown widget.
		this.viewFlipper.setMeasureAllChildren(false);
		rowImage = (ImageView) rowView.findViewById(R.id.row_img);
		primaryText = (TextView) rowView.findViewById(R.id.text_primary);
		secondaryText = (TextView) rowView.findViewById(R.id.text_secondary);
		editText = (EditText) rowView.findViewById(R.id.edit);
		editText.addTextChangedListener(this);
		spinner = (Spinner) rowView.findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(this);

		headerBackground = getResources().getDrawable(R.drawable.list_header_row);
		rowBackground = getResources().getDrawable(R.drawable.list_row);
		overBackground = getResources().getDrawable(R.drawable.background_row_over);
		blueBackground = getResources().getDrawable(R.drawable.background_blue_dark);
	}

	// List definition for the given view mode
	private ListDefinition selectRowData(ViewMode mode) {
		ListDefinition vr = null;
		// Modes without a case here, such as DIVIDER, leave the result null.
		switch (mode) {
		case SUMMARY:
			vr = this.screenDefinition.getSummaryList();
			break;
		case DETAILS:
			vr = this.screenDefinition.getDetailList();
			break;
		case EDIT:
			vr = this.screenDefinition.getEditList();
			break;
		}
		return vr;
	}

	public final void showHeader() {
		ListDefinition vr = this.screenDefinition.getSummaryList();
		// Header styling: dark blue background, no image, white text.
		rootLayout.setBackgroundDrawable(blueBackground);
		rowImage.setVisibility(View.GONE);
		primaryText.setText(this.screenDefinition.getDisplayName());
		primaryText.setVisibility(View.VISIBLE);
		primaryText.setTextColor(Color.WHITE);
		secondaryText.setVisibility(View.VISIBLE);
		// The secondary line uses the summary list's primary format with labels from the screen's
		// data items, not the values of any row.
		String first = LabelTemplateRenderer.replaceLabels(this.screenDefinition.getDataItems(),
				vr.getPrimaryLeftFormat());
		secondaryText.setText(first);
		secondaryText.setTextColor(Color.WHITE);
	}

	public void bindRow(FieldModel screenRow, String replacement) {
		if (screenDefinition == null) {
			// Thrown before any view changes, so the row keeps whatever content it had.
			throw new MissingFormatArgumentException("Screen definition missing");
		}
		// Raised for the whole bind so the setText calls below return early in onTextChanged
		// instead of writing back.
		this.updating = true;
		this.screenRow = screenRow;
		ViewMode mode = this.screenRow.getMode();
		ListDefinition vr = selectRowData(mode);
		String formatString;

		// selectRowData gives null for DIVIDER, and this branch never reads vr.
		if (this.screenRow.getMode() == ViewMode.DIVIDER) {
			rootLayout.setBackgroundDrawable(headerBackground);
			primaryText.setText(this.screenRow.getDividerTitle());
			secondaryText.setVisibility(View.GONE);
			rowImage.setVisibility(View.GONE);
		} else {
			rootLayout.setBackgroundDrawable(rowBackground);
			// Primary text
			formatString = vr.getPrimaryLeftFormat();
			String first = LabelTemplateRenderer.renderTemplate(this.screenRow, this.screenDefinition.getDataItems(),
					formatString, replacement);
			primaryText.setText(first);

			// A disabled row is switched to SUMMARY on the model itself, so later binds see
			// SUMMARY too; the ListDefinition chosen above is kept for this bind's texts.
			if (this.screenRow.isEnabled() == false) {
				this.screenRow.setMode(ViewMode.SUMMARY);
				mode = this.screenRow.getMode();
			}
			// Secondary text
			if (mode != ViewMode.EDIT) {
				showViewById(R.id.text_secondary);
			}

			if (mode == ViewMode.EDIT) {
				DataItem item = vr.getEditor();
				if (item != null) {
					bindEditField(item);
				}
			} else {
				formatString = vr.getSecondaryLeftFormat();
				String second = LabelTemplateRenderer.renderTemplate(this.screenRow, this.screenDefinition.getDataItems(),
						formatString, replacement);
				secondaryText.setText(second);
				secondaryText.setVisibility(("".equals(second) ? View.GONE : View.VISIBLE));
			}

			if (mode == ViewMode.SUMMARY) {
				rowView.setBackgroundDrawable(rowBackground);
			} else {
				rowView.setBackgroundDrawable(overBackground);
			}
			boolean iconSet = false;
			String iconKey = vr.getLeftIcon();
			// The left icon names a column whose value is looked up as a static field of
			// DrawableIds, with -1 meaning no such field; e.g. a value naming no field leaves
			// iconSet false.
			if (!StringUtils.isEmpty(iconKey)) {
				String resourceName = this.screenRow.getValue(iconKey);
				if (StringUtils.isEmpty(resourceName)) {
					rowImage.setVisibility(View.GONE);
				} else {
					final int id = FieldIntReader.getStaticInt(DrawableIds.class, resourceName);
					if (id != -1) {
						rowImage.setVisibility(View.VISIBLE);
						rowImage.setImageResource(id);
						iconSet = true;
					}
				}
			}

			// Fallback outside EDIT: SUMMARY shows the add symbol and other modes the remove
			// symbol. This also reshows an image hidden above for an empty column value.
			if (!iconSet && mode != ViewMode.EDIT) {
				rowImage.setVisibility(View.VISIBLE);
				if (mode == ViewMode.SUMMARY) {
					rowImage.setImageResource(R.drawable.sym_action_add);
				} else {
					rowImage.setImageResource(R.drawable.sym_action_remove);
				}
			}
		}
		this.updating = false;
	}

	private void bindEditField(DataItem item) {
		if (item.getItemType().equals("EditText")) {
			showViewById(R.id.edit);
			InputFieldHelper.configureInputType(this.editText, item);
			// These filters replace any set by an earlier bind of this view.
			InputFilter[] filters = InputFieldHelper.createInputFilters(item).toArray(new android.text.InputFilter[0]);
			this.editText.setFilters(filters);
			this.editText.setText(this.screenRow.getValue(item.getKey()));
			// Places the cursor after the loaded text.
			this.editText.setSelection(this.editText.getText().length());
		}
		if (item.getItemType().equals("Spinner")) {
			showViewById(R.id.spinner);
			List<Lookup> options = null;
			String srcControl = item.getDataSrcColumn();
			// A spinner is used only when its options can be filtered by another column: an empty
			// column name leaves the flipper where it is, and an empty value in that column falls
			// back to the text box with the current value.
			if (!"".equals(srcControl)) {
				String value = this.screenRow.getValue(srcControl);
				if (!"".equals(value)) {
					options = loadOptions(item);
					if (options == null) {
						// A failed load gives an empty list, so the adapter and the loop below
						// still run.
						options = new ArrayList<Lookup>();
					}
					this.screenRow.setOptions(options);

					String default_MI_NMI = this.screenRow.getValue(item.getKey());

					spinnerAdapter = new SortedItemAdapter(options, item);
					spinner.setAdapter(spinnerAdapter);
					spinner.setPrompt(PhraseHelper.getPhrase("ChooseTitle", "Choose..."));

					int n = -1;
					// Matches the current value against each option's foreign key column; e.g.
					// options keyed "3" and "7" with current value "7" give n = 1.
					for (int i = 0; i < options.size(); i++) {
						if (options.get(i).getValue(item.getForeignKey()).equals(default_MI_NMI)) {
							n = i;
							break;
						}
					}
					if (n != -1) {
						spinner.setSelection(n);
					}
					if (options.size() == 1) {
						spinner.setSelection(0);
					}
					// Stores the matched index, not the 0 chosen for a single option, so with one
					// unmatched option the callback for position 0 still writes.
					this.bindSelection = n;
				} else {
					showViewById(R.id.edit);
					this.editText.setText(this.screenRow.getValue(item.getKey()));
				}
			}
		}
	}

	private void showViewById(int id) {
		short count = 15;
		// Steps forward at most 15 times, wrapping past the last child, until the current child
		// has the wanted id; if none does, an error is logged.
		while (viewFlipper.getCurrentView().getId() != id && count > 0) {
			viewFlipper.showNext();
			count--;
		}
		if (viewFlipper.getCurrentView().getId() != id) {
			Log.e("ListRowView", "id not found: " + id);
		}
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Runs on every keystroke: the box's full text replaces the value under the editor's key
		// and the listener is told through onRemove. Skipped before the first bind and while
		// updating is set.
		if (this.screenRow != null) {
			if (!this.updating) {
				ViewMode mode = this.screenRow.getMode();
				ListDefinition vr = selectRowData(mode);
				DataItem dataItem = vr.getEditor();
				if (dataItem != null) {
					this.screenRow.put( dataItem.getKey(), editText.getText().toString());
					this.listener.onRemove(this.screenRow);
				}
			}
		}
	}

	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (!this.updating) {
			// The bind-time position is consumed by the first callback; e.g. with bound 1, a first
			// callback at 1 is skipped and any later callback at 1 is stored.
			int bound = this.bindSelection;
			this.bindSelection = -1;
			ViewMode mode = this.screenRow.getMode();
			ListDefinition vr = selectRowData(mode);
			DataItem dataItem = vr.getEditor();
			if (dataItem != null && position != bound) {
				// Reads from the spinner's own adapter, which bindEditField set for this row.
				Lookup model = (Lookup)spinner.getAdapter().getItem(position);
				
				this.screenRow.put(dataItem.getKey(), model.getValue(dataItem.getForeignKey()));
				this.listener.onRemove(this.screenRow);
			}
		}
	}

	public void onNothingSelected(AdapterView parent) {
	}

	private List<Lookup> loadOptions(DataItem item) {
		List<Lookup> options;
		// The request carries one input: the data-source column name mapped to this row's value of
		// that column.
		RequestInfo info = new RequestInfo(item.getDataSrcId());
		// Inputs from row item columns
		info.getInputs().put(item.getDataSrcColumn(), new DataValue2(this.screenRow.getValue(item.getDataSrcColumn())));
		// Get results
		OperationResult result = BusinessLogic.getInstance().loadJob(info);
		// A missing result or any status other than Successful yields null, which bindEditField
		// turns into an empty list.
		if (result != null && result.getStatus() == ResultState.Successful) {
			options = result.getResults();
		} else {
			options = null;
		}
		return options;
	}
}
