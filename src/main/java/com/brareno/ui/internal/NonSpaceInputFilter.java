package com.brareno.ui.internal;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Drops every whitespace character from what is typed or pasted (e-mail and nickname fields).
 */
public class NonSpaceInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		SpannableStringBuilder kept = new SpannableStringBuilder(source, start, end);
		for (int i = kept.length() - 1; i >= 0; i--) {
			if (Character.isWhitespace(kept.charAt(i))) {
				kept.delete(i, i + 1);
			}
		}
		// null keeps the input as it is
		return kept.length() == end - start ? null : kept;
	}
}
