/*
 * Draws the protein, carb, fat and alcohol shares as a ring of four wedges with small gaps between
 * them, hollowed out by a filled centre circle. setValues stores the four amounts and invalidates,
 * and each onDraw turns them into shares of 360 degrees minus the gaps. The wedge colours come
 * from static fields set in the constructor, and the centre colour comes from the first styled
 * attribute of MacroPieChart.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovo.android.R;
import com.fenrovo.android.helpers.ScreenHelper;
import com.fenrovo.android.utils.FenrovoQuery;

/**
 * Draws a ring chart of the macronutrient proportions.
 */
public class MacroPieChart extends View {

    /**
     * These are static, so every instance draws with the palette chosen by the most recently
     * constructed one.
     */
    private static int proteinCol;
    private static int lipidCol;
    private static int carbCol;
    private static int alcoholCol = Color.rgb(238, 238, 68);

    /**
     * gap is the angle in degrees between wedges, and width is in dp and is converted to pixels
     * for the ring thickness.
     */
    private static int gap = 3;
    private static int width = 15;

    /**
     * Placeholder amounts drawn until setValues is first called.
     */
    private double protein = 35.6;
    private double carbs = 10.2;
    private double lipids = 9.6;
    private double alcohol = 15;

    private int bordercol = Color.GRAY;

    private String text = "Untitled Text";

    private int innerColor;

    public MacroPieChart(Context context, AttributeSet set) {
        super(context, set);

        this.setFocusable(true);

        if (!FenrovoQuery.isMercolaUser()) {
            proteinCol = Color.rgb(104, 211, 135);
            carbCol = Color.rgb(61, 179, 226);
            lipidCol = Color.rgb(238, 129, 118);
        } else {
            proteinCol = Color.rgb(49, 156, 233);
            carbCol = Color.rgb(238, 57, 60);
            lipidCol = Color.rgb(41, 175, 98);
        }

        // In the layout editor the styled attributes are skipped, so innerColor stays 0.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(set, R.styleable.MacroPieChart, 0, 0);

        try {
            innerColor = a.getColor(0, Color.WHITE);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float dp_thickness = ScreenHelper.dpToPx(getContext(), width);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int diameter = getWidth() > getHeight() ? getHeight() : getWidth();
        // r is the diameter of the centre circle. With a 200 px square and 30 px thickness, r is
        // 170, so the centre radius is 85 and the visible ring is 15 px wide, half the thickness.
        int r = (int) (diameter - dp_thickness);

        RectF rect = new RectF(getWidth() / 2 - (diameter / 2), getHeight() / 2 - (diameter / 2), getWidth() / 2 + (diameter / 2), getHeight() / 2 + (diameter / 2));
        paint.setStrokeWidth(dp_thickness);

        double divisor = protein + carbs + lipids + alcohol;

        if (divisor > 0) {

            // Four gaps of 3 degrees leave 348 degrees. With all four values equal, each wedge
            // spans 87 degrees and the wedges start at 0, 90, 180 and 270.
            int remainder = 360 - (gap * 4);


            // Protein arc, starting at 0
            paint.setColor(proteinCol);
            // useCenter is true, so each wedge is filled from the centre, and the circle drawn
            // afterwards covers the inner part.
            canvas.drawArc(rect, 0, (float) (remainder * (protein / divisor)), true, paint);

            // Carbs arc
            float x = (float) (0 + (remainder * (protein / divisor)) + gap);
            paint.setColor(carbCol);
            canvas.drawArc(rect, x, (float) (remainder * (carbs / divisor)), true, paint);

            // Lipids arc
            x = (float) (x + (remainder * (carbs / divisor)) + gap);
            paint.setColor(lipidCol);
            canvas.drawArc(rect, x, (float) (remainder * (lipids / divisor)), true, paint);

            // Alcohol arc
            x = (float) (x + (remainder * (lipids / divisor)) + gap);
            paint.setColor(alcoholCol);
            canvas.drawArc(rect, x, (float) (remainder * (alcohol / divisor)), true, paint);

            // Paint the center so the rings look cleaner
            paint.setColor(innerColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, r / 2, paint);
        } else {                // If we have nothing to do, just draw grey
            // Draw the circular outline...
            paint.setColor(Color.parseColor("#EEEEEE"));
            // With no values the whole disc is grey and the centre white, whatever innerColor is.
            canvas.drawArc(rect, 0, 360, false, paint);

            paint.setColor(Color.WHITE);
            canvas.drawCircle(rect.centerX(), rect.centerY(), (float) r / 2, paint);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        this.invalidate();
    }

    /**
     * Also replaces the centre colour, while the four-argument form keeps the current one.
     */
    public void setValues(double protein, double carbs, double lipids, double alcohol, int color) {
        this.carbs = carbs;
        this.protein = protein;
        this.lipids = lipids;
        this.alcohol = alcohol;

        this.innerColor = color;

        this.invalidate();
    }

    public void setValues(double protein, double carbs, double lipids, double alcohol) {
        this.carbs = carbs;
        this.protein = protein;
        this.lipids = lipids;
        this.alcohol = alcohol;

        this.invalidate();
    }
}
