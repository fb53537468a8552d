/*
 * Holds the description of one screen field: its id, label, type, input limits, and where its
 * value comes from in a data source (column, key, source id, display columns, foreign key, lookup
 * columns), plus data type, format, sort and encryption settings. The constructor sets every field
 * except required and visible. Afterwards, only read-only, max length, valid characters,
 * encrypted, required and visible have public setters. toString writes every field on one line,
 * ending in a newline.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import java.util.Collections;
import java.util.List;

public final class DataItem {

    private String itemId;
    private String displayName;
    private String itemType;
    private boolean required;
    private boolean visible;
    private boolean readOnly;
    /**
     * Stored exactly as passed; nothing here checks its sign or range.
     */
    private int maxLength;
    private String validChars;
    private String dataSrcColumn;
    private String key;
    private String dataSrcId;
    /**
     * Raw List, so the element type is not fixed by this class; may be null until
     * getDataSrcDisplayColumns is first called.
     */
    private List dataSrcDisplayColumns;
    private String foreignKey;
    private String dataSrcLookupColumns;
    private String dataType;
    private String dataFormat;
    private String sortOn;
    private boolean encrypted;
	
	public DataItem(final String itemIdParam,
			final String itemLabelParam, final String itemTypeParam,
			final boolean readOnlyParam, final int maxLengthParam,
			final String validCharsParam, final String datasrcColumnParam,
			final String keyParam, final String datasrcIdParam,
			final List datasrcDisplayColumnParam,
			final String foreignKeyParam, final String datasrcLookupColumnsParam,
			final String dataTypeParam, final String dataFormatParam,
			final String sortOnParam, final boolean isEncryptedParam) {

		// These empty-string defaults are all overwritten by the parameter assignments below, so a
		// null argument leaves its field null; only visible keeps its default of true, since no
		// parameter sets it, and required stays false.
		this.itemId = "";
		this.displayName = "";
		this.itemType = "";
		this.key = "";
		this.dataSrcId = "";
		this.foreignKey = "";
		this.dataSrcLookupColumns = "";
		this.validChars = "";
		this.dataSrcColumn = "";
		this.visible = true;
		this.sortOn = "";

		this.itemId = itemIdParam;
		this.displayName = itemLabelParam;
		this.itemType = itemTypeParam;
		this.readOnly = readOnlyParam;
		this.maxLength = maxLengthParam;
		this.validChars = validCharsParam;
		this.dataSrcColumn = datasrcColumnParam;
		this.key = keyParam;
		this.dataSrcId = datasrcIdParam;
		this.dataSrcDisplayColumns = datasrcDisplayColumnParam;
		this.foreignKey = foreignKeyParam;
		this.dataSrcLookupColumns = datasrcLookupColumnsParam;
		this.dataType = dataTypeParam;
		this.dataFormat = dataFormatParam;
		this.sortOn = sortOnParam;
		this.encrypted = isEncryptedParam;

	}

	public final String getKey() {
		return this.key;
	}

	public final String getDisplayName() {
		return this.displayName;
	}

	public final String getItemType() {
		return this.itemType;
	}


	public final boolean isReadOnly() {
		return this.readOnly;
	}

	public final void setReadOnly(final boolean readOnly) {
		this.readOnly = readOnly;
	}

	public final int getMaxLength() {
		return this.maxLength;
	}

	public final void setMaxLength(final int maxLength) {
		this.maxLength = maxLength;
	}

	public final String getValidChars() {
		return validChars;
	}
	
	public final void setValidChars(final String validChars) {
		this.validChars = validChars;
	}

	public final String getDataSrcColumn() {
		return dataSrcColumn;
	}


	public final String getItemId() {
		return this.itemId;
	}

	public final String getDataSrcId() {
		return dataSrcId;
	}

	/**
	 * Replaces a null list with Collections.emptyList() on first call and keeps it, so callers can
	 * iterate without a null check, but that list is immutable and adding to it throws
	 * UnsupportedOperationException.
	 */
	public final List getDataSrcDisplayColumns() {
		if (dataSrcDisplayColumns == null) {
			dataSrcDisplayColumns = Collections.emptyList();
		}
		return dataSrcDisplayColumns;
	}

	public final String getForeignKey() {
		return foreignKey;
	}

	public final String getDataSrcLookupColumns() {
		return dataSrcLookupColumns;
	}

	public final String getDataType() {
		return dataType;
	}
	
	private void setDataType(final String dataType) {
		this.dataType = dataType;
	}
	
	public final String getDataFormat() {
		return dataFormat;
	}
	
	private void setDataFormat(final String dataFormat) {
		this.dataFormat = dataFormat;
	}
	
	private String getSortOn() {
		return sortOn;
	}
	
	private void setSortOn(final String sortOn) {
		this.sortOn = sortOn;
	}
	
	public final boolean isEncrypted() {
		return encrypted;
	}
	
	public final void setEncrypted(final boolean encrypted) {
		this.encrypted = encrypted;
	}
	
	public final boolean isRequired() {
		return required;
	}
	
	public final void setRequired(final boolean required) {
		this.required = required;
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	public final void setVisible(final boolean visible) {
		this.visible = visible;
	}
	
	@Override
	public final String toString() {
		StringBuffer str = new StringBuffer("DataItem ");
			str.append("Id=").append(itemId);
			str.append(", DisplayName=").append(displayName);
			str.append(", ItemType=").append(itemType);
			str.append(", IsReadOnly=").append(readOnly);		
			str.append(", MaxLength=").append(maxLength);
			str.append(", ValidChars=").append(validChars);
			str.append(", DataSrcColumn=").append(dataSrcColumn);
			str.append(", Key=").append(key);
			str.append(", DataSrcId=").append(dataSrcId);
			str.append(", ForeignKey=").append(foreignKey);
			str.append(", DataSrcLookupColumns=").append(dataSrcLookupColumns);
			str.append(", DataType=").append(dataType);
			str.append(", DataFormat=").append(dataFormat);
			// Reads the field directly rather than through the getter, so this prints "null" if no
			// list was passed and the getter has not yet been called.
			str.append(", DataSrcDisplayColumns=").append(dataSrcDisplayColumns);
			str.append(", SortOn=").append(sortOn);
			str.append(", IsEncrypted=").append(encrypted);
			str.append(", IsRequired=").append(required);
			str.append(", IsVisible=").append(visible);
			str.append("\n");

		return str.toString();
	}

}
