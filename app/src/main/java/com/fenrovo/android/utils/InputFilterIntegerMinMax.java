/*
 * Integer form of the double filter: an edit is kept only if the resulting text parses as an int
 * between the two bounds.
 */
package com.fenrovo.android.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterIntegerMinMax implements InputFilter {
    private int min;
    private int max;

    public InputFilterIntegerMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterIntegerMinMax(String min, String max) throws NumberFormatException {
        try {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        } catch (NumberFormatException nfe) {
            throw nfe;
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String dest_string = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            int input = Integer.parseInt(dest_string.substring(0, dstart) + source.toString() + dest_string.substring(dstart, dest_string.length()));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Results that do not parse, such as a lone minus sign, are also blocked here; for a pure
        // deletion the source is empty, so returning "" still lets the deletion through.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The bounds may be given in either order, so (10, 0) accepts 0 through 10 inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
