/*
 * Holds a table from each ViewMode ordinal to a fixed number: SUMMARY is 1, DETAILS is 2, EDIT is
 * 3, and any other constant is 0.
 */
package com.calbevel.workassure.ir.ui.views;

import com.calbevel.workassure.ir.field.ViewMode;

final class ViewModeSwitchMap {

	ViewModeSwitchMap() {
	}

	static final int $SwitchMap$com$arris$workassure$ir$display$ViewMode[];

	static {
		// Sized by the current constant count, so every ordinal has a slot.
		$SwitchMap$com$arris$workassure$ir$display$ViewMode = new int[ViewMode.values().length];
		// Each entry has its own try, so if a constant is missing at runtime only its slot stays 0
		// and the rest are still filled.
		try {
			$SwitchMap$com$arris$workassure$ir$display$ViewMode[ViewMode.SUMMARY.ordinal()] = 1;
		} catch (NoSuchFieldError ignore) {
		}
		try {
			$SwitchMap$com$arris$workassure$ir$display$ViewMode[ViewMode.DETAILS.ordinal()] = 2;
		} catch (NoSuchFieldError ignore) {
		}
		try {
			$SwitchMap$com$arris$workassure$ir$display$ViewMode[ViewMode.EDIT.ordinal()] = 3;
		} catch (NoSuchFieldError ignore) {
		}
	}
}
