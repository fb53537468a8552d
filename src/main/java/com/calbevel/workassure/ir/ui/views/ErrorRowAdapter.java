package com.calbevel.workassure.ir.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calbevel.workassure.ir.businesslogic.api.DataValue;

import java.util.List;

/**
 * Feeds DataValue entries to the business-rules dialog's list, one ErrorRowView per entry.
 */
final class ErrorRowAdapter extends BaseAdapter {

	private final BusinessRulesDialog owner;

	/**
	 * List of items held by adapter
	 */
	protected List items = null;

	/**
	 * Adapter Constructor
	 *
	 * @param owner Owning dialog
	 * @param dvs List of Item instances
	 */
	public ErrorRowAdapter(
		BusinessRulesDialog owner,
		List dvs)
	{
		this.owner = owner;
		items = dvs;
	}

	@Override
	public final int getCount() {
		// A null list is shown as an empty list.
		return (items != null) ? items.size() : 0;
	}

	@Override
	public final Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// The position doubles as the row id, so ids only hold while the list is unchanged.
		return i;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		DataValue dv = (DataValue)items.get(position);

		// Reuse existing view if possible
		ErrorRowView rv;
		if (convertView != null && convertView instanceof EditRowView) {
			rv = (ErrorRowView)convertView;
		} else {
			rv = new ErrorRowView(owner, parent.getContext());
		}

		// Every bind also sets the dialog's errorInfo as the row's callback, so a reused row never
		// keeps an older one.
		rv.bind(dv);
		// callback
		rv.setCallback(owner.errorInfo);
		return rv;
	}
}
