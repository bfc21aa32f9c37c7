package com.fenrovo.android.helpers;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class ScreenHelper {

    /**
     * Density-independent pixels to pixels for the context's display.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
