/*
 * Display states of a row; DIVIDER marks a heading rather than data.
 */
package com.calbevel.workassure.ir.field;

public enum ViewMode {
	DIVIDER,
	SUMMARY,

	DETAILS,

	EDIT
}
