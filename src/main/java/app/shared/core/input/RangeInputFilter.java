/*
 * Vets each edit by building the text it would leave, and accepts it only when that text is empty,
 * a whole number from min to max inclusive, or, when enabled, a case-insensitive prefix of the
 * word.
 */
package app.shared.core.input;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the resulting text is a whole number from min to max, or, when
 * allowed, the start of the given word (compared without case).
 */
public class RangeInputFilter implements InputFilter {
    private final int min;
    private final int max;
    private final boolean allowWord;
    private final String word;

    public RangeInputFilter(int min, int max) {
        this(min, max, false, null);
    }

    public RangeInputFilter(int min, int max, boolean allowWord, String word) {
        this.min = min;
        this.max = max;
        this.allowWord = allowWord;
        this.word = word;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Splices the edit into the current text as dest head, inserted slice, then dest tail. For
        // example, dest "12" with dstart=dend=2 and source "3" gives "123".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        if (allowWord && word != null && word.toLowerCase().startsWith(result.toLowerCase())) {
            return null;
        }
        try {
            // parseInt takes a leading sign, so "-5" passes when min is at most -5, while a lone
            // "-" throws and is refused.
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException ignored) {
            // not a number: refused below
        }
        return "";
    }
}
