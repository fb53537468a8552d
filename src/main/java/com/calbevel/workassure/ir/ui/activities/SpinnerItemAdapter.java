/*
 * Supplies spinner views for SpinnerItem values. The closed spinner shows the plain label as black
 * text. Each drop-down row is inflated from a single-choice layout and gets a "* " prefix when its
 * item is marked selected.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;

import java.util.List;

/**
 * An ArrayAdapter that provides a custom drop down view for spinner items that highlights the
 * currently selected item in the list.
 * 
 *
 */
final class SpinnerItemAdapter extends ArrayAdapter<SpinnerItem> {

	public SpinnerItemAdapter(Context context, List<SpinnerItem> items) {
		super(context, R.layout.simple_spinner_item, items);
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		SpinnerItem item = getItem(position);
		// A null item yields a null view rather than an empty row.
		if (item == null)
			return null;
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.simple_list_item_single_choice, null);
		}

		TextView view = (TextView) convertView.findViewById(R.id.text1);

		final StringBuilder builder = new StringBuilder();
		// For example, the label "Pump" shows as "* Pump" when selected and as "Pump" otherwise.
		builder.append(item.selected ? "* " : "");
		builder.append(item.label);

		view.setText(builder.toString());

		return convertView;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {		
		SpinnerItem item = getItem(position);
		if (item == null)
			return null;
		
		TextView view;
		// A recycled view is reused only if it is a TextView; anything else is replaced by a new
		// one.
		if (convertView == null || !(convertView instanceof TextView))
			view = new TextView(parent.getContext());
		else
			view = (TextView) convertView;
		
		view.setText(item.label);
		view.setTextColor(Color.BLACK);

		return view;
	}
}
