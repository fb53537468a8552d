package com.calbevel.workassure.ir.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.field.DetailMode;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.field.ViewMode;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.DataFormatter;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.comparison.ColumnComparator;
import com.calbevel.workassure.ir.ui.views.ListRowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for ListAdapters.
 * 
 */
public class RowListAdapter extends BaseAdapter implements View.OnTouchListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Stored on ACTION_DOWN so onItemClick can read where the row was touched. Tap handling
     * depends on onTouch having seen the down event first.
     */
    protected MotionEvent lastTouchEvent;
    protected ItemActionListener actionListener;

    /**
     * The business entities that the adapter is bound to
     */
    protected List items;

    /**
     * The screen model master definition
     */
    protected ScreenDefinition screenModel;

    /**
     * Data to be displayed in each row.
     */
    protected List rows;

    /**
     * When true, list view position 0 is the header. Every other position sits one ahead of its
     * index in rows.
     */
    protected boolean hasHeaderRow;

    /**
     * Which values should participate in sorting operation.
     */
    protected DataItem sortField;
    protected boolean sortAscending;

    /**
     * Key of the column that determines a divider value, and its lookup template
     */
    protected String valueKey;
    protected Lookup template;
    /**
     * The valueKey value of the most recent divider. bind resets it to null, so the first item
     * with a non-null key value always opens a divider.
     */
    protected String lastLabelValue;

    protected DetailMode viewMode = DetailMode.SUMMARY_DETAILS;

    /**
     * Initializes empty adapter.
     */
    public RowListAdapter() {
        // By default, include header rows.
        this.hasHeaderRow = true;

        this.pressedRecord = null;

        /** Initialize display rows to clear */
        this.rows = new ArrayList();

        // There is no default sort.
        sortAscending = true;

        lastLabelValue = "";
    }

    public final void clearActionListener() {
        this.actionListener = null;
    }

    public final boolean isHeaderRowShown() {
        return hasHeaderRow;
    }

    public final void setHeaderRowShown(boolean show) {
        this.hasHeaderRow = show;
    }

    private void setViewMode(DetailMode viewMode) {
        this.viewMode = viewMode;
    }

    private DetailMode getViewMode() {
        return this.viewMode;
    }

    /**
     * Source of the last row clicked or long-clicked. It is cleared to null when that row is a
     * divider.
     */
    protected Lookup pressedRecord = null;

    public final Lookup getPressedRecord() {
        return pressedRecord;
    }

    /**
     * Submits display list data to the adapter.
     * 
     * @param items Data to be shown.
     * @param screenModel Screen Model to drive binding of data values to columns.
     * @param sortSpec Sort direction ('1' for ascending) followed by the sort field key
     */
    public void bind(List items, ScreenDefinition screenModel, String sortSpec) {
        // Clear any rows posted by previous data set.
        this.rows.clear();

        this.items = items;
        this.screenModel = screenModel;

        // Only "ViewList" and "EditList" change the mode. Any other screen type keeps the mode
        // from the previous bind.
        String screenType = this.screenModel.getScreenType();

        if (screenType.equals("ViewList")) {
            this.viewMode = DetailMode.SUMMARY_DETAILS;
        }

        if (screenType.equals("EditList")) {
            this.viewMode = DetailMode.EDIT_ALL;
        }

        // Sort spec is a direction flag ('1' for ascending) followed by the field key to sort by
        if (!StringUtils.isEmpty(sortSpec) && sortSpec.length() > 1) {
            // For "0Status", ascending is false and the key is "Status". A spec of one character,
            // or a key the screen model does not know, keeps the previous sort field and
            // direction.
            boolean ascending = (sortSpec.charAt(0) == '1');

            String sortKey = sortSpec.substring(1);
            DataItem field = this.screenModel.getDataItem(sortKey);

            if (field != null) {
                this.sortField = field;
                this.sortAscending = ascending;
            }
        }

        // Sorts the caller's list in place before rows are built. Dividers only mark contiguous
        // runs, so they group correctly only when sorting follows valueKey.
        sortRows(this.items);

        // Cleared so the first item always starts a new divider group in this pass.
        lastLabelValue = null;

        // Fill dataset with items from the bound list.
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            Lookup source = (Lookup)iter.next();

            // Insert divider rows as value changes.
            if (isValueChanged(source)) {
                FieldModel displayRow = createValueRow(source);

                this.rows.add(displayRow);
            }

            // Every item gets its own row after any divider. In edit lists each row opens directly
            // in edit mode.
            FieldModel displayRow = new FieldModel(source);

            if (this.viewMode == DetailMode.EDIT_ALL) {
                displayRow.setMode(ViewMode.EDIT);
            }

            this.rows.add(displayRow);
        }

        notifyDataSetChanged();
    }

    /**
     * With no valueKey set, this always returns false and no dividers are inserted.
     */
    protected boolean isValueChanged(Lookup source) {
        if (this.valueKey != null)
            if (!source.getValue(this.valueKey).equals(this.lastLabelValue))
                return true;

        return false;
    }

    /**
     * Divider rows have a null source. This updates lastLabelValue, so call it only when
     * isValueChanged is true and in item order.
     */
    protected FieldModel createValueRow(Lookup source) {
        FieldModel displayRow = new FieldModel(null);

        this.lastLabelValue = source.getValue(valueKey);

        String title = this.lastLabelValue;

        if (this.template != null)
            title = DataFormatter.formatField(this.template, this.lastLabelValue, InRService.getUserCulture());

        displayRow.setDividerTitle(title);

        return displayRow;
    }

    public ArrayList getVisibleRows() {
        ArrayList dirtyRows = new ArrayList();

        /**
         * Gather up dirty rows only, in display order.
         */
        for (Iterator iter = this.rows.iterator(); iter.hasNext();) {
            FieldModel row = (FieldModel)iter.next();

            if (row.isDirty())
                dirtyRows.add(row);
        }

        return dirtyRows;
    }

    /**
     * Returns the adapter's own list, so changes made through it affect what the adapter shows.
     */
    public final List getRows() {
        return rows;
    }

    public final DataItem getSortField() {
        return this.sortField;
    }

    public final boolean isSortAscending() {
        return this.sortAscending;
    }

    /**
     * Passes an empty spec to bind so the field and direction set here are not replaced. Requires
     * a previous bind, since it re-sorts and rebuilds from the stored items and screen model.
     */
    public final void setSort(DataItem field, boolean direction) {
        this.sortField = field;
        this.sortAscending = direction;
        bind(this.items, this.screenModel, "");
    }

    /**
     * Creates a header view that can be used as the first row of the list.
     */
    public final View createHeaderView(Context context) {
        ListRowView header = new ListRowView(context);
        header.setDefinition(this.screenModel);
        header.showHeader();

        return header;
    }

    /**
     * Parses the spec the same way bind does but does not sort or rebuild rows. A short spec or an
     * unknown key changes nothing.
     */
    private void applySortSpec(String sortSpec) {
        boolean ascending = false;

        // Sort spec is a direction flag ('1' for ascending) followed by the field key to sort by
        if (!StringUtils.isEmpty(sortSpec) && sortSpec.length() > 1) {
            ascending = (sortSpec.charAt(0) == '1');

            String sortKey = sortSpec.substring(1);
            DataItem field = screenModel.getDataItem(sortKey);

            if (field != null) {
                this.sortField = field;
                this.sortAscending = ascending;
            }
        }
    }

    public final void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Field that determines row dividers or mark.
     * 
     * @param key
     */
    public final void setValueKey(String key) {
        this.valueKey = key;

        // A null template leaves divider titles as the raw key values.
        this.template = PhraseHelper.findFieldByCode(key);
    }

    protected void sortRows(List items) {
        if (this.sortField != null)
            Collections.sort(items, new ColumnComparator(this.sortField, this.sortAscending));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the list view still detect the click that reads this event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.lastTouchEvent != null)
                this.lastTouchEvent.recycle();
            this.lastTouchEvent = MotionEvent.obtain(event);
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // With a header shown, position 0 maps to -1, and a tap on the header requests a refresh.
        position = toDataPosition(position);

        if (position == -1) {
            if (this.actionListener != null)
                this.actionListener.onRefresh();

            return;
        }

        FieldModel selectedRow = (FieldModel)this.rows.get(position);

        this.pressedRecord = null;

        if (!selectedRow.isDivider()) {
            this.pressedRecord = selectedRow.getSource();

            // X is in the touched view's coordinates. Taps left of 90 toggle details; anywhere
            // else the row action fires.
            if (this.lastTouchEvent.getX() < 90) {
                toggleDetails(selectedRow);
            } else {
                notifyRowAction(selectedRow);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        position = toDataPosition(position);

        if (position == -1) {
            if (this.actionListener != null)
                this.actionListener.onRefresh();

            return false;
        }

        FieldModel selectedRow = (FieldModel)this.rows.get(position);

        this.pressedRecord = null;

        // Consumes long presses on dividers. Returning false for other rows lets default
        // long-click handling continue.
        if (selectedRow.isDivider())
            return true;

        this.pressedRecord = selectedRow.getSource();

        return false;
    }

    /**
     * Expands a row to show additional fields that describe the item, or collapses the item back to the default summary
     * values.
     * 
     * @param fieldRow The row containing the contents of the item.
     */
    protected final void toggleDetails(FieldModel fieldRow) {
        // Only summary lists expand and collapse. In EDIT_ALL mode a tap on the toggle area does
        // nothing.
        switch (this.viewMode) {
        case SUMMARY_DETAILS:
            if (fieldRow.getMode() == ViewMode.SUMMARY) {
                fieldRow.setMode(ViewMode.DETAILS);
            } else {
                fieldRow.setMode(ViewMode.SUMMARY);
            }

            notifyDataSetChanged();
            break;
        }
    }

    /**
     * Notifies the action listener that a row has been clicked.
     */
    protected final void notifyRowAction(FieldModel fieldRow) {
        if (this.actionListener != null)
            this.actionListener.onAdd(fieldRow);
    }

    /**
     * Clears the dirty state of every row.
     */
    public final void collapseAll() {
        for (Iterator iter = this.rows.iterator(); iter.hasNext();) {
            FieldModel row = (FieldModel)iter.next();

            row.clearDirty();
        }
    }

    public final void clearPressedRecord() {
        this.pressedRecord = null;
    }

    @Override
    public int getCount() {
        if (this.rows != null)
            return this.rows.size();
        else
            return 0;
    }

    /**
     * Maps a position in the list view to its corresponding display row, skipping the header row when shown.
     * 
     * @param simpleRow Row position in the list view
     * @return Row in the display rows
     */
    protected final int toDataPosition(int simpleRow) {
        // For example, with the header shown, position 1 maps to row 0. Without it, positions map
        // unchanged.
        return (this.hasHeaderRow ? simpleRow - 1 : simpleRow);
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever bind inserts or removes rows.
        return position;
    }

    public ListRowView createRowView(Context parent) {
        return new ListRowView(parent);
    }

    /**
     * Return a view to display the contents of an item, based on its relative position in its container. Binds the row
     * view to the screen definition and to the row at the specified position.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListRowView rowView = null;
        FieldModel rowSource = (FieldModel)getItem(position);

        // Only ListRowView instances are recycled; any other convert view is replaced.
        if (convertView == null || !(convertView instanceof ListRowView)) {
            rowView = createRowView(parent.getContext());
        } else {
            rowView = (ListRowView)convertView;
        }

        rowView.setListener(this.actionListener);
        rowView.setDefinition(this.screenModel);
        rowView.bindRow(rowSource, "");

        return rowView;
    }
}
