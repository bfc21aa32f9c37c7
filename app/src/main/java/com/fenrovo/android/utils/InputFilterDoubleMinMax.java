/*
 * An EditText input filter that keeps an edit only when the text it would produce parses as a
 * double within the configured bounds.
 */
package com.fenrovo.android.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterDoubleMinMax implements InputFilter {
    private double min;
    private double max;

    public InputFilterDoubleMinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterDoubleMinMax(String min, String max) throws NumberFormatException {
        try {
            this.min = Double.parseDouble(min);
            this.max = Double.parseDouble(max);
        } catch (NumberFormatException nfe) {
            throw nfe;
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Rebuilds the text the edit would produce by dropping the replaced span
            // dest[dstart,dend) and inserting the whole source at dstart. For example, typing "3"
            // at position 2 of "12" gives "123", which bounds of 0 and 100 reject by returning "",
            // while a null return keeps the edit.
            String dest_string = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            double input = Double.parseDouble(dest_string.substring(0, dstart) + source.toString() + dest_string.substring(dstart, dest_string.length()));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

    private boolean isInRange(double a, double b, double c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
