/*
 * An editable layer over a Lookup source. Reads fall through to the source unless a value has been
 * put locally. A local write that changes the effective value marks the model dirty until
 * clearDirty() is called. It also carries a view mode, an enabled flag and a divider title;
 * setDividerTitle() switches the mode to DIVIDER.
 */
package com.calbevel.workassure.ir.field;

import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FieldModel implements Lookup {
	private ViewMode mode = ViewMode.SUMMARY;
	private Map<String, Object> values = new HashMap<String, Object>();
	private boolean dirty;
	private List<Lookup> options = null;
	private Lookup source = null;
	private Lookup parent = null;

	private String dividerTitle = "";
	private boolean enabled = true;

	public FieldModel(Lookup source) {
		this.source = source;
	}

	public final void setMode(ViewMode mode) {
		this.mode = mode;
	}

	public final ViewMode getMode() {
		return mode;
	}

	@Override
	public final String getValue(String name) {
		// A local entry wins even when its value is null, because containsKey is tested rather
		// than the value; with no local entry and no source the result is null.
		return values.containsKey(name) ? (String) values.get(name) : source == null ? null : source.getValue(name);
	}

	/**
	 * @return the source
	 */
	public final Lookup getSource() {
		return source;
	}


	/**
	 * Compares against the effective value, so putting what the source already holds stores
	 * nothing and leaves dirty alone. For example, if the source has "qty"="5", put("qty","5")
	 * does nothing, while put("qty","6") stores the value and sets dirty.
	 */
	public final void put(String name, Object value) {
		String current = getValue(name);
		if (current == null ? value != null : !current.equals(value)) {
			dirty = true;
			values.put(name, value);
		}
	}

	/**
	 * @return the values
	 */
	public final Map<String, Object> getValues() {
		return values;
	}

	/**
	 * @return the dirty
	 */
	public final boolean isDirty() {
		return dirty;
	}

	public final void clearDirty() {
		dirty = false;
	}

	public final boolean isDivider() {
		return mode == ViewMode.DIVIDER;
	}

	public final String getDividerTitle() {
		return dividerTitle;
	}
	public final void setDividerTitle(String dividerTitle) {
		this.mode = ViewMode.DIVIDER;
		this.dividerTitle = dividerTitle;
	}
	/**
	 * @return the options
	 */
	private List<Lookup> getOptions() {
		return this.options;
	}
	/**
	 * @param options the options to set
	 */
	public final void setOptions(List<Lookup> options) {
		this.options = options;
	}

	/**
	 * @return the parent
	 */
	private Lookup getParent() {
		return parent;
	}

	@Override
	public final String getKey() {
		// The key comes only from the source; local values never change it.
		return (source == null ? null : source.getKey());
	}

	/**
	 * @return the enabled
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
