package com.calbevel.workassure.ir.ui.activities;

/**
 * Helper type to store equipment selection spinner items.
 * 
 */
final class SpinnerItem {
	/**
	 * The label to display in the list
	 */
	public String label = "";
	
	/**
	 * Whether or not this item contains the currently selected value
	 */
	public boolean selected = false;
}
