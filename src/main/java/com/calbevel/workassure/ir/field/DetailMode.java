/*
 * Four detail modes, ordered from SUMMARY to EDIT_ALL.
 */
package com.calbevel.workassure.ir.field;

public enum DetailMode {

	SUMMARY,
	SUMMARY_DETAILS,
	INLINE_EDIT,
	EDIT_ALL
}
