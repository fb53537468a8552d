/*
 * Immutable option entry: a key, display text, an enabled flag and a description, all set by the
 * constructor. The only setters are private, so callers cannot change an entry after it is built.
 * The empty-string field initializers are replaced by the constructor arguments, so a null
 * argument stays null.
 */
package com.calbevel.workassure.ir.businesslogic.api;

public final class DataValue {

	private String key = "";
	private String text = "";
	private String description = "";
	private boolean enabled;

	public DataValue(final String keyParam,
			final String textParam, final boolean isEnabled, 
			final String descriptionParam) {
		
		key = keyParam;
		text = textParam;
		enabled = isEnabled;
		description = descriptionParam;
	}

	public final String getKey() {
		return key;
	}
	
	private void setKey(final String key) {
		this.key = key;
	}

	public final String getText() {
		return text;
	}

	private void setText(final String text) {
		this.text = text;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	private void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final String getDescription() {
		return description;
	}

	private void setDescription(final String description) {
		this.description = description;
	}

}
