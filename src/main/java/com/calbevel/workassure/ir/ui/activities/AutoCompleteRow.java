/*
 * A form row that edits one field either by typing into a text box or by choosing from a spinner
 * of lookup options, and writes each user change into the bound FieldViewModel before notifying
 * the activity's fieldChangeListener. bind() fills the row from the model, and the listeners that
 * initViews registers read and write that model afterwards. The updating flag and pendingSelection
 * work together so that the widget changes bind makes itself are not written back into the model.
 * Fields that are not editable, or whose field is read-only, switch the view flipper to a plain
 * text display instead.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.InputFieldHelper;
import com.calbevel.workassure.ir.ui.NoDefaultSpinner;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.ArrayList;
import java.util.List;

final class AutoCompleteRow extends LinearLayout implements TextWatcher, AdapterView.OnItemSelectedListener {
    final EquipmentEditActivity activity;
    protected View row;
    /**
     * Re-entrancy guard: true while this row is changing the model or its own widgets, so text and
     * selection callbacks fired meanwhile return without writing anything.
     */
    protected Boolean updating = false;
    /**
     * Spinner position chosen by bind(); its selection callback arrives later through a posted
     * message and is ignored once, -1 when none is expected.
     */
    private int pendingSelection = -1;
    /**
     * Field model set by bind(); both listeners read and write it.
     */
    protected FieldViewModel equipment;
    protected ViewFlipper viewFlipper;
    protected NoDefaultSpinner spinner;
    protected EditText editText;
    protected ImageView rowImage;
    protected TextView primaryText;
    protected TextView secondaryText;
    /**
     * Spinner entries; index 0 is always a blank SpinnerItem, so position 0 stands for no choice.
     */
    protected List items;
    protected SpinnerItemAdapter adapter;

    @Override
    public final void onNothingSelected(AdapterView arg0)
    {

    }

    @Override
    public final void afterTextChanged (Editable s)
    {
        if (updating)
            return;

        updating = true;

        // The typed text becomes the model value first, so the listener sees the updated model.
        equipment.setValue(s.toString());
        activity.fieldChangeListener.onFieldChanged(equipment);

        updating = false;
    }

    @Override
    public final void beforeTextChanged (CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public final void onTextChanged (CharSequence s, int start, int before, int count)
    {

    }


    /**
     * Inflates row_autocomplete with this layout as its parent, caches the child views and
     * registers this row as both text watcher and selection listener; both constructors call it
     * after setting activity.
     */
    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        row = inflater.inflate(R.layout.row_autocomplete, this);

        viewFlipper = (ViewFlipper)row.findViewById(R.id.view_modes);
        // With false, children the flipper has hidden as GONE are not measured, so the row is
        // sized to the mode it is showing.
        viewFlipper.setMeasureAllChildren(false);

        rowImage = (ImageView)row.findViewById(R.id.row_img);
        primaryText = (TextView)row.findViewById(R.id.text_primary);
        secondaryText = (TextView)row.findViewById(R.id.text_secondary);
        editText = (EditText)row.findViewById(R.id.edit);
        editText.addTextChangedListener(this);
        spinner = (NoDefaultSpinner)row.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public final void onItemSelected(AdapterView arg0, View view, int position, long id)
    {
        if (updating)
            return;

        // The position is compared before pendingSelection is reset, so only one callback is ever
        // skipped: bind selects 3, the posted callback for 3 is ignored, and a later user pick of
        // 3 is applied.
        final boolean fromBind = position == pendingSelection;
        pendingSelection = -1;
        if (fromBind)
            return;

        updating = true;

        final SpinnerItem item = (SpinnerItem)spinner.getSelectedItem();
        // The blank entry has an empty label, so picking it leaves the value as it was but still
        // notifies the listener.
        if (!StringUtils.isEmpty(item.label))
            equipment.setValue(item.label);

        activity.fieldChangeListener.onFieldChanged(equipment);

        updating = false;
    }

    public AutoCompleteRow(EquipmentEditActivity activity, Context context) {
        super(context);
        this.activity = activity;
        initViews();
    }

    private AutoCompleteRow(EquipmentEditActivity activity, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = activity;
        initViews();
    }

    /**
     * Steps forward until the current child has the requested id, at most 15 times; if no child
     * matches, it stops on whatever child is shown after 15 steps.
     */
    private void showChildWithId(int id) {
        for (int safetyCount = 15; viewFlipper.getCurrentView().getId() != id && safetyCount > 0; safetyCount--)
            viewFlipper.showNext();
    }

    final void clearText()
    {
        // Unless updating is true, this fires afterTextChanged, which writes the empty text into
        // the model and notifies the listener.
        editText.setText("");
    }

    /**
     * Read-only fields show formatted text; editable ones get a spinner of lookup options filtered
     * by the category of the form's "EquipTypeList" row, which is also stored on the activity.
     */
    public final void bind(FieldViewModel epment) {
        equipment = epment;

        final DataItem field = equipment.getField();
        FieldViewModel categoryEquipment = PhraseHelper.findItemByName(activity.adapter.getRows(), "EquipTypeList");
        // The category row's value is stored on the activity; the option filtering below reads it
        // from there.
        activity.selectedCategory = categoryEquipment.getValue();

        primaryText.setText(field.getDisplayName());
        if (!equipment.isEditable() || field.isReadOnly()) {
            showChildWithId(R.id.text_secondary);
            String text = equipment.formatValue();

            secondaryText.setText(text);
            // An empty formatted value hides the secondary text entirely rather than leaving a
            // blank line.
            secondaryText.setVisibility(StringUtils.isEmpty(secondaryText.getText().toString()) ? View.GONE : View.VISIBLE);
        } else {
            showChildWithId(R.id.autocomplete);
            final DataItem dataItem = equipment.getField();
            List<Lookup> options = equipment.getOptions();
            int selectedIndex = 0;
            // Options are cached on the model, so activity.dataSource is queried by the field's
            // data source id only the first time.
            if (options == null) {
                options = PhraseHelper.queryRecords(activity.dataSource, equipment.getField().getDataSrcId());
                equipment.setOptions(options);
            }

            //filter list
            boolean isFilter = false;
            // Filtering is switched on only when a category is chosen and at least one option
            // carries exactly that category.
            if (!activity.selectedCategory.equals ("")) {
                for (Lookup lkup : options) {
                    String category = lkup.getValue(categoryEquipment.getFieldLabel());
                    if (category.equals(activity.selectedCategory)) {
                        isFilter = true;
                        break;
                    }
                }
            }

            items = new ArrayList();
            SpinnerItem item = new SpinnerItem();
            items.add(item);
            for (Lookup lkup : options) {

                if (isFilter) {
                    String category = lkup.getValue(categoryEquipment.getFieldLabel());
                    if (!category.equals(activity.selectedCategory)){
                        continue;
                    }
                } else { //show blank for all
                    // When a category is chosen but no option matches it, the first option ends
                    // the loop, so the list keeps only the blank entry and the size check below
                    // hides the spinner.
                    if (!activity.selectedCategory.equals ("")) {
                        selectedIndex = items.size();
                        break;
                    }
                }

                item = new SpinnerItem();
                item.label = lkup.getValue(dataItem.getKey());
                // The index is the position this item is about to take; with the blank entry and
                // two earlier matches already listed, a matching value gets index 3.
                if (equipment.getValue().equals(item.label))
                    selectedIndex = items.size();

                items.add(item);
            }

            adapter = new SpinnerItemAdapter(getContext(), items);
            spinner.setAdapter(adapter);

            // A list holding only the blank entry has nothing to choose, so the spinner is hidden.
            spinner.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);

            // disable updates from event handlers
            updating = true;

            // The selection callback is delivered later and skipped through pendingSelection; the
            // setText below runs while updating is true. Neither writes back to the model.
            pendingSelection = selectedIndex;
            spinner.setSelection(selectedIndex);

            // do textbox stuff
            editText.setText(equipment.getValue());
            // Places the cursor at the end of the loaded value.
            editText.setSelection(editText.getText().length());

            InputFieldHelper.configureInputType(editText, field);
            List<InputFilter> filters = InputFieldHelper.createInputFilters(field);
            // Input type and filters come from the field definition and are set after setText, so
            // they shape later typing rather than the value just loaded.
            editText.setFilters(filters.toArray(new InputFilter[0]));

            updating = false;
        }
    }

    //rebuilds the spinner items for the given category record and returns the index to select
    private int computeSelectedIndex (FieldViewModel categoryEquipment)
    {
        int selectedIndex  = 0;
        final DataItem dataItem = equipment.getField();
        List<Lookup> options = equipment.getOptions();

        if (options == null) {
            options = PhraseHelper.queryRecords(activity.dataSource, equipment.getField().getDataSrcId());
            equipment.setOptions(options);
        }

        //filter list
        boolean isFilter = false;
        if (!activity.selectedCategory.equals ("")) {
            for (Lookup lkup : options) {
                String category = lkup.getValue(categoryEquipment.getFieldLabel());
                if (category.equals(activity.selectedCategory)) {
                    isFilter = true;
                    break;
                }
            }
        }

        items = new ArrayList();
        SpinnerItem item = new SpinnerItem();
        items.add(item);
        for (Lookup lkup : options) {

            if (isFilter) {
                String category = lkup.getValue(categoryEquipment.getFieldLabel());
                if (!category.equals(activity.selectedCategory))
                    continue;
            } else { //show blank for all
                if (!activity.selectedCategory.equals ("")) {
                    selectedIndex = items.size();
                    break;
                }
            }

            item = new SpinnerItem();
            item.label = lkup.getValue(dataItem.getKey());
            if (equipment.getValue().equals(item.label))
                selectedIndex = items.size();

            items.add(item);
        }

        return selectedIndex;
    }
}
