package com.calbevel.workassure.ir.framework.util;

final class ValueHolder {
	private boolean decrypted;
	String value;
	ValueHolder(String v) {
		value = v;
		decrypted = false;
	}

	final boolean isDecrypted() {
		return decrypted;
	}

	final void markDecrypted() {
		this.decrypted = true;
	}
	/**
	 * @param value the value to set
	 */
	private void setValue(String value) {
		this.value = value;
	}
	/**
	 * @return the value
	 */
	private String getValue() {
		return value;
	}
}
