/*
 * Seven field kinds; MultiSpinner's name equals the item-type string FieldViewModel tests.
 */
package com.calbevel.workassure.ir.field;

public enum FieldType {
	Unkown,
	Label,
	Spinner,
	MultiSpinner,
	EditText,
	CheckBox,
	AutoComp
}
