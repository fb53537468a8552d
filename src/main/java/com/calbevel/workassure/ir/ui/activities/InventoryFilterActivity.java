package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.field.ColumnValue;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter choice for the inventory screen named by the "ScreenId" extra. Each visible column of
 * that screen is a heading followed by the distinct values its records hold; Apply returns the
 * checked values to the caller.
 */
public class InventoryFilterActivity extends BaseStructuredActivity {

	private TextView titleView;
	private Button applyButton;
	private ListView filterList;
	private FilterListAdapter filterAdapter;

	/**
	 * ColumnValue rows: a divider per column, then one row per distinct value of that column.
	 */
	private List items = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenName = getIntent().getStringExtra("ScreenId");

		View header = LayoutInflater.from(this).inflate(R.layout.inventory_filter_header, secondaryHeader);
		titleView = (TextView) header.findViewById(R.id.title);
		titleView.setText(PhraseHelper.getPhrase("ActionFilter", "Filter"));
		applyButton = (Button) header.findViewById(R.id.apply);
		applyButton.setText(PhraseHelper.getPhrase("ActionApply", "Apply"));
		applyButton.setOnClickListener(new FilterApplyListener(this));

		View listContainer = LayoutInflater.from(this).inflate(R.layout.list, contentZone);
		filterList = (ListView) listContainer.findViewById(R.id.listView1);
		filterAdapter = new FilterListAdapter(this);
		filterList.setAdapter(filterAdapter);
		filterList.setOnItemClickListener(filterAdapter);
	}

	@Override
	protected final void onRequestReady() {
		super.onRequestReady();

		dataSource = service.getDataSource();
		loadData();
	}

	@Override
	protected final void loadData() {
		if (dataSource == null || screenName == null) {
			return;
		}
		screenDefinition = dataSource.loadRecord(screenName);
		if (screenDefinition == null) {
			return;
		}

		OperationResult result = dataSource.loadJob(new RequestInfo(screenDefinition.getDataSourceId()));
		if (result == null || result.getStatus() != ResultState.Successful) {
			return;
		}
		List records = result.getResults();

		// Values are listed in the order the records hold them; empty values are left out.
		items.clear();
		List dataItems = screenDefinition.getDataItems();
		for (int index = 0; index < dataItems.size(); index++) {
			DataItem column = (DataItem) dataItems.get(index);
			if (!column.isVisible()) {
				continue;
			}
			items.add(new ColumnValue(column.getDisplayName()));

			List values = new ArrayList();
			for (Object record : records) {
				String value = ((Lookup) record).getValue(column.getKey());
				if (!StringUtils.isEmpty(value) && !values.contains(value)) {
					values.add(value);
					items.add(new ColumnValue(value, column.getKey(), value, index));
				}
			}
		}

		filterAdapter.setItems(items);
		filterAdapter.notifyDataSetChanged();
		onFilterChanged();
	}

	/**
	 * @return the checked values, as ColumnValue
	 */
	final List getFilters() {
		List selected = new ArrayList();
		for (Object item : items) {
			if (((ColumnValue) item).isSelected()) {
				selected.add(item);
			}
		}
		return selected;
	}

	/**
	 * Shows how many values are checked in the title.
	 */
	final void onFilterChanged() {
		titleView.setText(PhraseHelper.getPhrase("ActionFilter", "Filter") + " (" + getFilters().size() + ")");
	}

	/**
	 * A filter row: a column heading, or a value with its check mark.
	 */
	static class FilterRowView extends LinearLayout {

		private CheckedTextView textView;

		FilterRowView(Context context) {
			super(context);
			View rowView = LayoutInflater.from(context).inflate(R.layout.row_simple_checked, this);
			textView = (CheckedTextView) rowView.findViewById(R.id.text1);
		}

		final void bind(ColumnValue item) {
			textView.setText(item.getName());
			// Headings are bold and never checked.
			textView.setTypeface(null, item.isDivider() ? Typeface.BOLD : Typeface.NORMAL);
			textView.setChecked(item.isSelected());
		}
	}

}
