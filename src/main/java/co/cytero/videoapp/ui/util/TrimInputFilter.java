/*
 * An InputFilter that strips leading whitespace from text inserted at the start.
 */
package co.cytero.videoapp.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops whitespace typed at the start of the text.
 */
public class TrimInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only inserts at index 0 are touched; e.g. pasting "  ab" there keeps "ab", while spaces
        // between words pass.
        if (dstart != 0) {
            return null;
        }
        int i = start;
        while (i < end && Character.isWhitespace(source.charAt(i))) {
            i++;
        }
        return i == start ? null : source.subSequence(i, end);
    }
}
