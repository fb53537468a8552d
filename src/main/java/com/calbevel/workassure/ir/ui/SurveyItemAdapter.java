package com.calbevel.workassure.ir.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.field.DetailMode;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.field.ViewMode;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.views.EditRowView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ListAdapter used to provide editable field views for a list.
 */
public class SurveyItemAdapter extends BaseAdapter implements View.OnTouchListener, AdapterView.OnItemClickListener
{
	protected List rows = new ArrayList();
	protected Lookup currentRecord = null;
	protected DataSource lookupContext = null;

	protected ScreenDefinition form;
	protected DetailMode displayMode = DetailMode.INLINE_EDIT;
	private List rowRenderers = new ArrayList();
    protected Boolean busyFlag = false;
    protected Boolean dirtyFlag = false;
    
    
    protected FieldChangeListener selectionListener;
    protected PopupHelper popup;
    protected ListView popupList;
    protected MultiChoiceAdapter popupAdapter;
    
	public SurveyItemAdapter() {
		super();
	}

	/**
	 * Sets the API context used by the adapter when querying data.
	 * 
	 * <param name="ctx">Source of the lookup data.</param>
	 */
	public final void setLookupContext(DataSource ctx) {
		lookupContext = ctx;
	}
	
	private void clearSelectionListener() {
		selectionListener = null;
	}
    
	/**
	 * Adds a renderer strategy to the current adapter. A renderer is responsible for displaying a row of data for
	 * the adapter.
	 * 
	 * <param name="renderer">Renderer object to add.</param>
	 */
	public final void addRowRenderer(RowViewFactory renderer) {
		rowRenderers.add(renderer);
	}

	/**
	 * Sets the list detail view styles.
	 * 
	 * <param value="mode">New mode for display.</param>
	 */
	private void setDisplayMode(DetailMode mode) {
		this.displayMode = mode;
	}
	/**
	 * Returns the current details view style.
	 */
	private DetailMode getDisplayMode() {
		return displayMode;
	}
	
    /**
     * Loads data into the list adapter.
     * <param name="rowData">Data source to bind to the list.</param>
     * <param name="listDef">Definition of the list.</param>
     */
    public void populate(Lookup rowData, ScreenDefinition listDef) {
    	// Rows are rebuilt from scratch. There is one FieldViewModel per data item, in definition
    	// order.
    	form = listDef;
    	rows.clear();
    	FieldViewModel field = null;
    	for (DataItem def : (List<DataItem>) listDef.getDataItems()) {
    		//get the field's value from the row
    		String value = rowData.getValue(def.getKey()); 
    		field = new FieldViewModel(def, value);
    		rows.add(field);
            // Spinner types get their option list loaded up front. The option whose foreign-key
            // value exactly equals the stored value becomes the model, and the first match wins.
            // An empty value leaves no model set.
            if (def.getItemType().equals("Spinner") || def.getItemType().equals("MultiSpinner")) {
            	List lookups = PhraseHelper.queryRecords(lookupContext, def.getDataSrcId());
            	field.setOptions(lookups);
    			if (!StringUtils.isEmpty(value)) {
    	            String foreignKey = def.getForeignKey();
    	            Iterator iter = lookups.iterator();
    	            while (iter.hasNext()) {
    	            	Lookup option = (Lookup)iter.next();
    	            	if (option.getValue(foreignKey).equals(value)) {
    	            		field.setModel(option);
    	            		break;
    	            	}
    	            }
    			}
            }
    	}
    	notifyDataSetChanged();
    }

    /**
     * Provides access to field data.
     */
    public final List<FieldViewModel> getRows() {
    	return rows;
    }
    
	/**
	 * Returns only rows that are both changed and visible, not every visible row.
	 */
	public final List getVisibleRows() {
		List fields = new ArrayList();
		Iterator iter = rows.iterator();
		while (iter.hasNext()) {
			FieldViewModel row = (FieldViewModel)iter.next();
			if (row.isChanged() && row.isVisible()) {
				fields.add(row);
			}
		}
		return fields;
	}
	
	/**
	 * Queries whether the adapter is waiting for any background activities.
	 * 
	 * <returns>True if the adapter is busy and false if it is not.</returns>
	 */
	private boolean isBusy() {
		return busyFlag;
	}
	
	/**
	 * Adds a reference to a listener responsible for selection changes.
	 * 
	 * <param name="handler">Handler to add.</param>
	 */
	public final void setSelectionListener(FieldChangeListener handler) {
		selectionListener = handler;
	}
	/**
	 * Raises an event to notify listeners of a change in field model.
	 */
	public final void notifySelected(FieldViewModel where) {
		if (selectionListener != null) {
			selectionListener.onFieldChanged(where);
		}
	}
	private static void doNothing() {
		//an empty method 
	}

	/**
	 * Callback invoked when the list view is touched.
	 * 
	 * <param name="view">View touched.</param>
	 * <param name="event">Details of the touch.</param>
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * Responds to clicks events on individual list view items.
	 * 
	 * <param name="adapter">Adapter associated with the click event.</param>
	 * <param name="view">View that generated the click event.</param>
	 * <param name="position">Zero-based index of the row that was clicked.</param>
	 * <param name="itemId">Database key of the item selected.</param>
	 */
	@Override
	public void onItemClick(AdapterView adapter, View view, int position, long itemId) {
		FieldViewModel target = (FieldViewModel)rows.get(position);
		// Display modes other than the ones listed leave all view modes unchanged.
		switch (displayMode) {
			case INLINE_EDIT : {
				// Every other row drops to SUMMARY first, so at most one row is in EDIT at a time.
				Iterator iter = rows.iterator();
				while (iter.hasNext()) {
					FieldViewModel other = (FieldViewModel)iter.next();
					if (other != target) {
						other.setViewMode(ViewMode.SUMMARY);
					}
				}
				switch (target.getViewMode()) {
					case SUMMARY : {
						// Read-only or non-editable fields stay in SUMMARY when clicked.
						if (!(target.getField()).isReadOnly() && (target.isEditable())) {
							target.setViewMode(ViewMode.EDIT);
						}
						break;
					}
					default : {
						target.setViewMode(ViewMode.SUMMARY);
						break;
					}
				}
				break;
			}
			case SUMMARY : 
			case SUMMARY_DETAILS : {
				// In these modes only the clicked row toggles between SUMMARY and DETAILS. Other
				// rows keep their state.
				if (target.getViewMode() == ViewMode.SUMMARY) {
					target.setViewMode(ViewMode.DETAILS);
				}
				else {
					target.setViewMode(ViewMode.SUMMARY);
				}
				break;
			}
		}
        String type = target.getField().getItemType();
	    if (type.equals("MultiSpinner")) {
	    	final Context context = view.getContext();
	        LayoutInflater inflater = LayoutInflater.from(context);
	        View popupView = inflater.inflate(R.layout.multiselect_popup, null);
	        TextView title = (TextView)popupView.findViewById(R.id.textView3);
	        title.setText(PhraseHelper.getPhrase("ChooseTitle", "Choose..."));
			popup = new PopupHelper(context);
			popup.setAnchor(view);
			popup.setContentView(popupView);
	        // Options are loaded on first use only. After that the cached list is reused.
	        if (target.getOptions() == null) {
	        	target.setOptions(PhraseHelper.queryRecords(lookupContext, target.getField().getDataSrcId()));
	        }
			popupList = (ListView)popupView.findViewById(R.id.list);
			popupAdapter = new MultiChoiceAdapter(target.getOptions(), target.getField());
			popupList.setAdapter(popupAdapter);
			popupList.setOnItemClickListener(popupAdapter);
	        // Preselects the entries that match the field's current value before the popup opens.
	        popupAdapter.selectByValues(target.getValue());
	        // The popup is stored in an adapter field so the dismiss, cancel and OK listeners can
	        // reach it.
	        popup.setOnDismissListener(new PopupDismissListener(this));
	        //setup button handlers
	        Button cancelButton = (Button)popupView.findViewById(R.id.cancel);
	        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
	        cancelButton.setOnClickListener(new PopupCancelListener(this));
	        Button okButton = (Button)popupView.findViewById(R.id.ok);
	        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
	        okButton.setOnClickListener(new PopupOkListener(this, target));
	        popup.showAtAnchor();
	    }
	    if (type.equals("EditText") && target.isEditable()) {
	    	Context context = view.getContext();
	    	DataItem field = target.getField();
	    	EditText input = new EditText(context);
			InputFieldHelper.configureInputType(input, field);
			List filters = InputFieldHelper.createInputFilters(field);
			// The length filter is added after the field's own filters so the row's length limit
			// always applies.
			filters.add(new InputFilter.LengthFilter(target.getLength()));
			input.setFilters((InputFilter[])filters.toArray(new InputFilter[0]));
			// Encrypted fields open empty, so the stored cipher text is never placed in the
			// editor.
			if (!field.isEncrypted()) {
				input.setText(target.formatValue());
			}
			//put the caret at the end
			input.setSelection(input.getText().length());
	    	DialogInterface.OnClickListener okHandler = new TextInputClickListener(this, field, input, target);
			DialogInterface.OnClickListener cancelHandler = new CancelClickListener(this);
			//create and display the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(field.getDisplayName());
            builder.setView(input);
            builder.setPositiveButton(PhraseHelper.getPhrase("ActionOk", "OK"), okHandler);
            builder.setNegativeButton(PhraseHelper.getPhrase("ActionCancel", "Cancel"),	cancelHandler);
            AlertDialog dialog = builder.create();
            // Shows the soft keyboard as soon as the dialog opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
	    }
		// Fires on every item click, after any popup or dialog has been shown.
		if (selectionListener != null) {
		    selectionListener.onCleared();
		}
		// Redraws the rows so the view mode changes made above take effect.
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Gets the current number of rows displayed by the adapter.
	 * 
	 * <returns>Number of rows for the list.</returns>
	 */
	@Override
	public int getCount() {
		// A null rows list counts as empty.
		return (rows != null) ? rows.size() : 0;
	}

	/**
	 * Gets the data for the item at the specified position.
	 * 
	 * <param name="position">Position of requested item.</param>
	 * 
	 * <returns>Data model describing the specified item.</returns>
	 */
	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	/**
	 * Gets the type identifier for the item at the specified position.
	 * 
	 * <param name="position">Position of requested item.</param>
	 * 
	 * <returns>Position of the item, used as its view type.</returns>
	 */
	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so a recycled view is only reused for the same row.
		// Positions must stay below getViewTypeCount (500).
		return (rows == null) ? 0 : position;
	}

	@Override
	public int getViewTypeCount() {
		return 500;
	}

	/**
	 * Gets the identifier for the item at the specified position.
	 * 
	 * <param name="position">Position of requested item.</param>
	 * 
	 * <returns>Position of the specified item.</returns>
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when rows are inserted or removed.
		return position;
	}
	/**
	 * Prepares a new list item to be used by the adapter.
	 */
	public EditRowView createRowView(Context context) {
		return new EditRowView(context);
	}
	/**
	 * Identifies the rendering strategy used by the adapter.
	 * <param name="row">Item used by the adapter.</param>
	 */
	private RowViewFactory findRenderer(FieldViewModel row) {
		// The first renderer that accepts the row wins. Null means the default EditRowView path is
		// used.
		RowViewFactory candidate = null;
		Iterator iter = rowRenderers.iterator();
		while (iter.hasNext()) {
			candidate = (RowViewFactory)iter.next();
			if (candidate.handlesRow(row)) {
				break;
			}
			candidate = null;
		}
		return candidate;
	}
	
	/**
	 * Gets a display view for the specified row.
	 * 
	 * <param name="position">Position of the item.</param>
	 * <param name="convertView">Source view.</param>
	 * <param name="group">Group to display data.</param>
	 * 
	 * <returns>Generated view for the specified row.</returns>
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		FieldViewModel row = (FieldViewModel)rows.get(position);
		RowViewFactory renderer = findRenderer(row);
		View resultView = null;
		// Hidden rows get a blank placeholder View so positions stay aligned.
		if (!row.isVisible()) {
			resultView = new View(group.getContext());
		}
		else {
			if (renderer != null) {
				resultView = renderer.createRowView(row, convertView, group);
			}
			else {
				EditRowView view = null;
				// A recycled EditRowView is rebound. Only newly created views are wired to this
				// adapter and the lookup context.
				if ((convertView != null) && (convertView instanceof EditRowView)) {
					view = (EditRowView)convertView;
				}
				else {
					view = createRowView(group.getContext());
					view.setScreen(this);
					view.setApiClient(lookupContext);
				}
				view.bindRow(row);
				resultView = view;
			}
		}
		return resultView;
	}
	
	private void showTextEditor(Context context, final FieldViewModel target) {
    	final DataItem field = target.getField();
    	EditText input = new EditText(context);
		InputFieldHelper.configureInputType(input, field);
		List filters = InputFieldHelper.createInputFilters(field);
		filters.add(new InputFilter.LengthFilter(target.getLength()));
		input.setFilters((InputFilter[])filters.toArray(new InputFilter[0]));
		if (!field.isEncrypted()) {
			input.setText(target.formatValue());
		}
		//put the caret at the end
		input.setSelection(input.getText().length());
    	DialogInterface.OnClickListener okHandler = new TextInputClickListener(this, field, input, target);
		DialogInterface.OnClickListener cancelHandler = new CancelClickListener(this);
		//create and display the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(field.getDisplayName());
        builder.setView(input);
        builder.setPositiveButton(PhraseHelper.getPhrase("ActionOk", "OK"), okHandler);
        builder.setNegativeButton(PhraseHelper.getPhrase("ActionCancel", "Cancel"),	cancelHandler);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
	}
	private void showMultiSelectPopup(Context context, View anchor, FieldViewModel target) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.multiselect_popup, null);
        TextView title = (TextView)popupView.findViewById(R.id.textView3);
        title.setText(PhraseHelper.getPhrase("ChooseTitle", "Choose..."));
		popup = new PopupHelper(context);
		popup.setAnchor(anchor);
		popup.setContentView(popupView);
        if (target.getOptions() == null) {
        	target.setOptions(PhraseHelper.queryRecords(lookupContext, target.getField().getDataSrcId()));
        }
		popupList = (ListView)popupView.findViewById(R.id.list);
		popupAdapter = new MultiChoiceAdapter(target.getOptions(), target.getField());
		popupList.setAdapter(popupAdapter);
		popupList.setOnItemClickListener(popupAdapter);
        popupAdapter.selectByValues(target.getValue());
        popup.setOnDismissListener(new PopupDismissListener(this));
        //setup button handlers
        Button cancelButton = (Button)popupView.findViewById(R.id.cancel);
        cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
        cancelButton.setOnClickListener(new PopupCancelListener(this));
        Button okButton = (Button)popupView.findViewById(R.id.ok);
        okButton.setText(PhraseHelper.getPhrase("ActionOk", "OK"));
        okButton.setOnClickListener(new PopupOkListener(this, target));
        popup.showAtAnchor();
	}
	
	/**
	 * Marks every row clean without notifying the list, so the display is not redrawn here.
	 */
	public final void markAllClean() {
		Iterator iter = rows.iterator();
		while (iter.hasNext()) {
			FieldViewModel row = (FieldViewModel)iter.next();
			row.markClean();
		}
	}
}
