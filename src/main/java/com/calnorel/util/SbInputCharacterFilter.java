/*
 * Android input filter that checks each inserted character and, at the first one isValidChar
 * rejects, hands the whole inserted range to removeInvalidChars; returning null keeps the input
 * unchanged.
 */
package com.calnorel.util;

import android.text.InputFilter;
import android.text.Spanned;

public abstract class SbInputCharacterFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		for (int ii = start; ii < end; ii++) {
			char currentChar = source.charAt(ii);
			if (!isValidChar(currentChar)) {
				String removedInvalidChar = removeInvalidChars(source.subSequence(start, end).toString());
				return removedInvalidChar;
			}
		}
		return null;
	}
	
	protected abstract boolean isValidChar(char ch);
	
	protected abstract String removeInvalidChars(String source);

}
