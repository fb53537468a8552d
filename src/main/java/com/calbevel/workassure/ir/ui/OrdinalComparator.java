/*
 * Orders survey field models by their dotted "Ordinal" values, and SurveyListAdapter builds one
 * for its ordinal sort, which reverses the list after sorting. Segments are compared as plain
 * text, not numbers, and the first differing segment decides with its sign flipped. When one
 * ordinal is a prefix of the other, string length decides. Two private static helpers run the same
 * walk for a pair of models or for raw strings.
 */
package com.calbevel.workassure.ir.ui;

import com.calbevel.workassure.ir.field.FieldModel;

import java.util.Comparator;

final class OrdinalComparator implements Comparator {
	final SurveyListAdapter owner;	
	OrdinalComparator(SurveyListAdapter adapter) {
		this.owner = adapter;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		// If either ordinal is null the result stays 0, so that row ties with every other row.
		int result = 0;
		int i = 0;
		FieldModel left = (FieldModel)lhs;
		FieldModel right = (FieldModel)rhs;
		String str1 = left.getValue("Ordinal");
		String str2 = right.getValue("Ordinal");
		if (str1 != null) {
			if (str2 != null) {
				String[] parts1 = str1.split("\\.");
				String[] parts2 = str2.split("\\.");
				for (i = 0; i < parts1.length && i < parts2.length; i++) {
					// Segments compare as text: for "1.2" against "1.10", "2".compareTo("10") is
					// 1, negated to -1, so "1.2" sorts before "1.10".
					result = parts1[i].compareTo(parts2[i]);
					if (result != 0) {
						result *= -1;
						break;
					}
				}
				// When one ordinal is a prefix of the other, the longer ordinal sorts first.
				// Identical ordinals give 0.
				if (result == 0) {
					if (str1.length() > str2.length()) {
						result = -1;
					}
					else if (str1.length() < str2.length()) {
						result = 1;
					}
				}
			}
		}
		return result;
	}
	
	@SuppressWarnings("unused")
	private static int compareOrdinals(FieldModel lhs, FieldModel rhs) {
		int result = 0;
		int i = 0;
		String str1 = lhs.getValue("Ordinal");
		String str2 = rhs.getValue("Ordinal");
		if (str1 != null) {
			if (str2 != null) {
				String[] parts1 = str1.split("\\.");
				String[] parts2 = str2.split("\\.");
				for (i = 0; i < parts1.length && i < parts2.length; i++) {
					result = parts1[i].compareTo(parts2[i]);
					if (result != 0) {
						result *= -1;
						break;
					}
				}
				if (result == 0) {
					if (str1.length() > str2.length()) {
						result = -1;
					}
					else {
						result = 1;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Same segment walk as compare, but it takes the ordinal strings directly instead of reading
	 * them from models.
	 */
	@SuppressWarnings("unused")
	private static int compareOrdinalStrings(String lhs, String rhs) {
		int result = 0;
		int i = 0;
		String str1 = lhs;
		String str2 = rhs;
		if (str1 != null) {
			if (str2 != null) {
				String[] parts1 = str1.split("\\.");
				String[] parts2 = str2.split("\\.");
				for (i = 0; i < parts1.length && i < parts2.length; i++) {
					result = parts1[i].compareTo(parts2[i]);
					if (result != 0) {
						result *= -1;
						break;
					}
				}
				if (result == 0) {
					if (str1.length() > str2.length()) {
						result = -1;
					}
					else {
						result = 1;
					}
				}
			}
		}
		return result;
	}
}
