/*
 * Draws a circular progress indicator. It paints a light grey disc, then a filled wedge that
 * sweeps counterclockwise from 3 o'clock in proportion to the amount, then a white disc over the
 * centre so only a ring is left. setData and setColor store values and redraw. Without a Target
 * the amount is read as a percent; with one it is compared with the target's min and max to pick a
 * status colour.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovo.android.helpers.ScreenHelper;
import com.fenrovo.android.model.Target;

public class NutrientTargetChart extends View {
    private final static int inner_width = 6;
    private final static int inner_large_width = 3;
    private final static int outer_width = 2;
    private static int bg = Color.rgb(0xf3, 0xf3, 0xf3);
    private static int red = Color.rgb(0xf0, 0x51, 0x55);
    private static int yellow = Color.rgb(0xf8, 0xc7, 0x55);
    private static int green = Color.rgb(0x27, 0xae, 0x61);
    private static int purple = Color.rgb(0xbd, 0x54, 0xca);

    private double amount = 0;

    public enum SIZE {
        SMALL, LARGE
    }

    ;

    private Target target = null;
    private int color = Color.WHITE;

    public NutrientTargetChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        if (isInEditMode()) {
            return;
        }
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setData(double amount, Target target) {
        this.amount = amount;
        this.target = target;
        invalidate();
    }

    /**
     * @param amount in %
     */
    public void setData(double amount) {
        this.amount = amount;
        invalidate();
    }

    private SIZE size = SIZE.LARGE;

    public void setSize(SIZE size) {
        this.size = size;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sets the ring thickness: LARGE uses 6 dp and SMALL 3 dp, because the ring is what stays
        // visible after the white centre is inset by this amount.
        float inner = ScreenHelper.dpToPx(getContext(), size == SIZE.LARGE ? inner_width : inner_large_width);
        float edge = ScreenHelper.dpToPx(getContext(), outer_width);

        Paint p = new Paint();
        p.setAntiAlias(true);

        // The radius is half the shorter side, so the disc is centred and fits; a 200x120 view
        // gives radius 60 and bounds 40,0 to 160,120.
        int radius = getWidth() > getHeight() ? getHeight() / 2 : getWidth() / 2;
        RectF circle = new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);

        // draw whole background

        p.setColor(bg);
        canvas.drawOval(circle, p);
        if (target == null) {
            circle.inset(edge, edge);
            p.setStrokeWidth(inner - inner);
            // Color.WHITE is -1 as an int, so a colour left at its default falls back to the
            // built-in colour.
            p.setColor(color == -1 ? purple : color);
            // The amount is a percent here: 25 gives a sweep of -90, a quarter wedge drawn
            // counterclockwise from 3 o'clock.
            canvas.drawArc(circle, 0, (float) -(amount / 100 * 360), true, p);
        } else {
            circle.inset(edge, edge);
            // Above max shows red, below min yellow, anything else green; a null bound skips its
            // check.
            if (target.getMax() != null && amount > target.getMax()) {
                p.setColor(color == -1 ? red : color);
            } else if (target.getMin() != null && amount < target.getMin()) {
                p.setColor(color == -1 ? yellow : color);
            } else {
                p.setColor(color == -1 ? green : color);
            }
            p.setStrokeWidth(inner - inner);
            if (amount > 0 && target.getMin() != null) {
                // The wedge shows progress toward the minimum, capped at a full circle: amount 30
                // against min 60 gives 0.5, a 180 degree sweep.
                double dr = target.getMin() > 0 ? Math.min(1, amount / (double) target.getMin()) : 100;
                canvas.drawArc(circle, 0, (float) -(dr * 360), true, p);
            }
        }

        // Covering the centre with white leaves a ring of thickness inner around the wedge.
        circle.inset(inner, inner);
        p.setColor(Color.WHITE);
        canvas.drawOval(circle, p);
    }

}
