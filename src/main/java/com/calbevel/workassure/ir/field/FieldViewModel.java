/*
 * Wraps one DataItem field and its current string value for display and editing. It tracks whether
 * the value changed and combines its local visible, editable and length settings with the field's
 * own metadata. formatValue() builds display text from an attached Lookup model, from option
 * records for MultiSpinner fields, or from the raw value. Outside the MultiSpinner case, the text
 * then goes through DataFormatter with the user's culture.
 */
package com.calbevel.workassure.ir.field;

import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.DataFormatter;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.List;

public final class FieldViewModel {
	private ViewMode viewMode = ViewMode.SUMMARY;

	private DataItem field = null;
	private String value = null;
	private String displayText = null;
	/**
	 * Set by setValue, setModel and markChanged; cleared only by markClean.
	 */
	private boolean changed;

	private List<Lookup> options = null;
	private Lookup model = null;
	private boolean visible = true;
	private boolean editable = true;
	
	private int lengthOverride = 0;

	public FieldViewModel(DataItem field, String value) {
		this.displayText = "";
		this.field = null;
		this.value = null;

		this.field = field;
		this.value = value;
	}

	public final void setViewMode(ViewMode mode) {
		this.viewMode = mode;
	}

	public final ViewMode getViewMode() {
		return viewMode;
	}

	public final DataItem getField() {
		return field;
	}

	public final String getFieldName() {
		return field.getItemId();
	}

	public final String getFieldLabel() {
		return field.getKey();
	}


	public final String getValue() {
		return value;
	}
	public final void setValue(String value) {
		// A null current value counts as a change even when the new value is also null.
		if (this.value == null || !this.value.equals(value)) {
			this.changed = true;
			this.value = value;
		}
	}

	public final String formatValue() {
		// An attached model rebuilds displayText on every call, replacing anything set through
		// setDisplayText.
		if (model != null) {
			displayText = formatList(field, model, ", ");
		}

		String result;
		// Each comma-separated key in value is looked up in options by the field's foreign key,
		// and keys with no match are dropped. For example, value "3,7" where only key 3 matches
		// yields a single entry, built from that record's display columns joined by " - ".
		if (field.getItemType().equals("MultiSpinner") && options != null) {
			StringBuilder combined = new StringBuilder("");
			for (String key : value.split(",")) {
				Lookup record = PhraseHelper.findRecordByField(options, field.getForeignKey(), key);
				if (record != null) {
					if (combined.length() > 0) {
						combined.append(",");
					}
					combined.append(formatList(field, record, " - "));
				}
			}

			result = combined.toString();
		}
		else {
			// An empty displayText falls back to the raw value.
			String text = StringUtils.isEmpty(displayText) ? value : displayText;
			result = DataFormatter.formatField(field, text, InRService.getUserCulture());
		}
		return result;
	}

	/**
	 * @param displayText the displayText to set
	 */
	public final void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	/**
	 * Joins the record's values for the field's display columns in list order; StringBuilder
	 * appends a null value as the text "null".
	 */
	private static String formatList(DataItem field, Lookup record, String separator) {
		List<String> fields = field.getDataSrcDisplayColumns();
		StringBuilder combined = new StringBuilder("");
		for (String name : fields) {
			if (combined.length() > 0) {
				combined.append(separator);
			}
			combined.append(record.getValue(name));
		}
		return combined.toString();
	}

	/**
	 * @return the changed
	 */
	public final boolean isChanged() {
		return changed;
	}

	/**
	 * @return the options
	 */
	public final List<Lookup> getOptions() {
		return options;
	}

	/**
	 * @param options the options to set
	 */
	public final void setOptions(List<Lookup> options) {
		this.options = options;
	}

	/**
	 * @return the model
	 */
	public final Lookup getModel() {
		return model;
	}

	public final void setModel(Lookup model) {
		// Marks the field changed only when the first non-null model arrives while the value is
		// empty, so attaching a model to a blank field counts as an edit; later model swaps do
		// not.
		if (!changed && this.model == null && model != null && StringUtils.isEmpty(value)) {
			changed = true;
		}
		this.model = model;
	}


	/**
	 * @return the visible
	 */
	public final boolean isVisible() {
		return visible && field.isVisible();
	}

	/**
	 * @param visible the visible to set
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return the editable
	 */
	public final boolean isEditable() {
		return editable && !field.isReadOnly();
	}

	/**
	 * @param editable the editable to set
	 */
	public final void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * @return the length
	 */
	public final int getLength() {
		// Zero means no override, so the field's max length applies.
		return lengthOverride == 0 ? field.getMaxLength() : lengthOverride;
	}

	/**
	 * @param length the length to set
	 */
	public final void setLengthOverride(int length) {
		this.lengthOverride = length;
	}


	public final void markClean() {
		changed = false;
	}
	
	public final void markChanged() {
		changed = true;
	}

}
