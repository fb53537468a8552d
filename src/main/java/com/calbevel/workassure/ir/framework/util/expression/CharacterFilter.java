/*
 * Android input filter that keeps only characters listed in allowedChars.
 */
package com.calbevel.workassure.ir.framework.util.expression;

import android.text.InputFilter;
import android.text.Spanned;

public final class CharacterFilter implements InputFilter {
	
	private String allowedChars = "";

	public CharacterFilter(final String allowedCharacters) {
		this.allowedChars = allowedCharacters;
	}

	@Override
	public final CharSequence filter(final CharSequence source, final int start,
			 final int end, final Spanned dest, final int dstart,
			final int dend) {
		
		final StringBuffer buffer = new StringBuffer(source.length());

		boolean allowCharacter = true;

		for (int i = start; i < end; i++) {
			final char character = source.charAt(i);
				
			if (allowedChars.indexOf(character) == -1 ) {
				allowCharacter = false;
			}
			else{
				buffer.append(character);			
			}			
		}
		
		// Returning null tells Android to accept the typed text unchanged. Otherwise only the
		// allowed characters are inserted, so with "0123456789" allowed, typing "1a2" inserts
		// "12".
		return allowCharacter ? null : buffer;
	}
}
