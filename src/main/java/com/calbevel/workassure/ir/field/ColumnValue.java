/*
 * A name/column/value row that can also serve as a divider, and that writes its column and value
 * to JSON under the keys "col" and "val". The name-only constructor builds a divider. The
 * four-argument constructor builds a data row whose mode stays null, so isDivider() is false for
 * it. Selection is the only state that can change after construction.
 */
package com.calbevel.workassure.ir.field;

import org.json.JSONException;
import org.json.JSONObject;

public final class ColumnValue {


	private static final long DEFAULT_VALUE = 0;

	private String name = null;
	private String column = null;
	private String value = null;
	private ViewMode mode;
	private boolean selected = false;
	private int index = 0;

	public ColumnValue(String name) {
		this.mode = ViewMode.DIVIDER;
		this.name = name;
	}

	public ColumnValue(String name, String column, String value, int index) {
		this.name = name;
		this.column = column;
		this.value = value;
		this.index = index;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}
	/**
	 * @return the column
	 */
	public final String getColumn() {
		return column;
	}

	/**
	 * @return the value
	 */
	public final String getValue() {
		return value;
	}

	public final boolean isDivider() {
		return mode == ViewMode.DIVIDER;
	}

	private static long emptyId() {
		return DEFAULT_VALUE;
	}

	/**
	 * @return the mode
	 */
	public final ViewMode getMode() {
		return mode;
	}

	public final int getIndex() {
		return index;
	}

	/**
	 * @return the selected
	 */
	public final boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected the selected to set
	 */
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}



	/**
	 * Name, index, mode and selection are not written, so fromJson cannot restore them.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("col", column);
		json.put("val", value);
		return json;
	}

	/**
	 * The name is also read from "val", and the index is always 0; a missing key gives optString's
	 * empty string rather than null.
	 */
	public static ColumnValue fromJson(JSONObject json) {
		return new ColumnValue(json.optString("val"), json.optString("col"),
				json.optString("val"), 0);
	}
}
