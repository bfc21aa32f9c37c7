package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovo.android.helpers.ScreenHelper;
import com.fenrovo.android.utils.FenrovoQuery;

/**
 * Donut chart of four shares, drawn clockwise from 3 o'clock in the order protein, carbs, lipids,
 * alcohol. Only the ratios matter, since each value is divided by their sum.
 */
public class SummaryPieChart extends View {

    // protein
    private static int proteinCol;

    // carbs
    private static int carbCol;

    // lipids
    private static int lipidCol;

    // alcohol
    private static int alcoholCol = Color.rgb(238, 238, 68);

    // degrees left blank after each slice
    private static int gap = 0;

    // circle border width
    private static int width = 15;
    /**
     * Pixels trimmed from each side of the chart. It is also the stroke width of the separator
     * lines.
     */
    private static int white_space = 3;

    // percentages of each substance
    private double protein = 0.0;
    private double carbs = 0.0;
    private double lipids = 0.0;
    private double alcohol = 0.0;

    // number of grams of each substance
    private double proteinGrams = 0.0;
    private double carbGrams = 0.0;
    private double lipidGrams = 0.0;
    private double alcoholGrams = 0.0;

    private String text = "Untitled Text";

    public SummaryPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        // make the view focusable
        this.setFocusable(true);

        setColor(false);

        if (this.isInEditMode()) {
            return;
        }
    }

    /**
     * The colour fields are static, so a call recolours every chart, including charts already on
     * screen. When the FenrovoQuery user check is true, the flag is ignored.
     */
    public void setColor(boolean mercolaColors) {

        if (!FenrovoQuery.isMercolaUser()) {

            if (!mercolaColors) {
                proteinCol = Color.rgb(104, 211, 135);
                carbCol = Color.rgb(61, 179, 226);
                lipidCol = Color.rgb(238, 129, 118);
            } else {
                // fenrovo colors
                carbCol = Color.rgb(49, 156, 233);
                lipidCol = Color.rgb(238, 57, 60);
                proteinCol = Color.rgb(41, 175, 98);
            }
        } else {
            // mercola colors
            proteinCol = Color.rgb(49, 156, 233);
            carbCol = Color.rgb(238, 57, 60);
            lipidCol = Color.rgb(41, 175, 98);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // convert dp to pixels
        ScreenHelper.dpToPx(getContext(), width);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // use the smaller canvas dimension as the chart's diameter
        int canvWidth = getWidth();
        // This holds the chart's diameter, not its radius. The integer halving below drops a pixel
        // on odd sizes: with 301 the oval spans 0 to 300.
        int radius = canvWidth;
        int canvHeight = getHeight();

        if (canvWidth > canvHeight) {
            radius = canvHeight;
        }

        // rectangle that canvas is based off
        RectF oval = new RectF(getWidth() / 2 - radius / 2, getHeight() / 2
                - radius / 2, getWidth() / 2 + radius / 2, getHeight() / 2
                + radius / 2);
        // The full white disc is drawn first. Insetting the oval by white_space then leaves a 3 px
        // white ring around the slices.
        paint.setColor(Color.WHITE);
        // draw circle white circle
        canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width() / 2,
                paint);

        // add white space around polygon
        oval.inset(white_space, white_space);

        // With gap 0 the sweeps add up to 360. Example: 30, 50, 20 and 0 give a total of 100 and
        // arcs 0–108°, 108–288° and 288–360°, with a zero sweep for alcohol.
        float total = (float) (protein + carbs + lipids + alcohol);

        // Add up the totals. If there are none, leave as a perfect circle
        if (total > 0) {
            // set the total degrees that we have to use inside the polygon
            // subtracting gaps so always showing 4 gaps
            float totalDegrees = 360 - ((gap * 4));

            // ////////// draw bar for protein
            paint.setColor(proteinCol);
            // useCenter true draws each slice as a wedge reaching the centre. The hole comes from
            // the white disc drawn last.
            canvas.drawArc(oval, 0, (float) ((protein / total) * totalDegrees),
                    true, paint);

            // calculate degrees the next bar starts at
            float nextBarStops = (float) (0 + ((protein / total) * totalDegrees) + gap);

            // ////////// draw bar for carbs
            paint.setColor(carbCol);
            canvas.drawArc(oval, nextBarStops, (float) ((carbs / total)
                            * totalDegrees), true, paint);

            // calculate degrees the next bar starts at
            nextBarStops = (float) (nextBarStops + ((carbs / total) * totalDegrees) + gap);

            paint.setColor(lipidCol);
            canvas.drawArc(oval, nextBarStops, (float) ((lipids / total)
                            * totalDegrees), true, paint);

            // calc next
            nextBarStops = (float) (nextBarStops + ((lipids / total) * totalDegrees) + gap);

            paint.setColor(alcoholCol);
            canvas.drawArc(oval, nextBarStops, (float) ((alcohol / total)
                    * totalDegrees), true, paint);

            // white separator lines from the centre to the end of each slice

            float drawBackTo = ((float) (((protein / total) * totalDegrees) + gap));
            // Each separator angle recomputes the running sum used for the slices, one gap per
            // slice. Changing how slices advance means changing both places. The conversion is
            // degrees / 180 · π, so 108° gives about 1.885 rad.
            double drawBackToRadians = drawBackTo / 180f;
            drawBackToRadians = drawBackToRadians * Math.PI;
            double x0 = Math.cos(drawBackToRadians);
            // The line reaches one pixel past the slice radius. Adding the sine to y turns the
            // same way as drawArc's clockwise angles, so the line lands on the slice edge.
            x0 = x0 * ((oval.width() / 2) + 1);
            double y0 = Math.sin(drawBackToRadians);
            y0 = y0 * ((oval.width() / 2) + 1);

            paint.setStrokeWidth(white_space);
            paint.setColor(Color.WHITE);
            canvas.drawLine(oval.centerX(), oval.centerY(),
                    oval.centerX() + (float) x0, oval.centerY() + (float) y0,
                    paint);

            // draw line 2
            drawBackTo = ((float) (((protein / total) * totalDegrees)) + gap)
                    + ((float) (((carbs / total) * totalDegrees)) + gap);
            drawBackToRadians = drawBackTo / 180f;
            drawBackToRadians = drawBackToRadians * Math.PI;
            x0 = Math.cos(drawBackToRadians);
            x0 = x0 * ((oval.width() / 2) + 1);
            y0 = Math.sin(drawBackToRadians);
            y0 = y0 * ((oval.width() / 2) + 1);

            paint.setStrokeWidth(white_space);
            paint.setColor(Color.WHITE);
            canvas.drawLine(oval.centerX(), oval.centerY(),
                    oval.centerX() + (float) x0, oval.centerY() + (float) y0,
                    paint);

            // draw line 3
            drawBackTo = ((float) (((protein / total) * totalDegrees) + gap))
                    + ((float) (((carbs / total) * totalDegrees) + gap))
                    + ((float) (((lipids / total) * totalDegrees) + gap));
            drawBackToRadians = drawBackTo / 180f;
            drawBackToRadians = drawBackToRadians * Math.PI;
            x0 = Math.cos(drawBackToRadians);
            x0 = x0 * ((oval.width() / 2) + 1);
            y0 = Math.sin(drawBackToRadians);
            y0 = y0 * ((oval.width() / 2) + 1);

            paint.setStrokeWidth(white_space);
            paint.setColor(Color.WHITE);
            canvas.drawLine(oval.centerX(), oval.centerY(),
                    oval.centerX() + (float) x0, oval.centerY() + (float) y0,
                    paint);

            // draw line 4
            drawBackTo = ((float) (((protein / total) * totalDegrees) + gap))
                    + ((float) (((carbs / total) * totalDegrees) + gap))
                    + ((float) (((lipids / total) * totalDegrees) + gap))
                    + ((float) (((alcohol / total) * totalDegrees) + gap));
            // This ends at 360 + 4·gap, which is the 0° start of the protein slice, closing its
            // first edge.
            drawBackToRadians = drawBackTo / 180f;
            drawBackToRadians = drawBackToRadians * Math.PI;
            x0 = Math.cos(drawBackToRadians);
            x0 = x0 * ((oval.width() / 2) + 1);
            y0 = Math.sin(drawBackToRadians);
            y0 = y0 * ((oval.width() / 2) + 1);

            paint.setStrokeWidth(white_space);
            paint.setColor(Color.WHITE);
            canvas.drawLine(oval.centerX(), oval.centerY(),
                    oval.centerX() + (float) x0, oval.centerY() + (float) y0,
                    paint);

            // add white space in the middle
            float diameter = oval.width() / 3;
            // Covering the middle third last hides the point where the wedges and separator lines
            // meet.
            paint.setColor(Color.WHITE);
            canvas.drawCircle(oval.centerX(), oval.centerY(), diameter / 2,
                    paint);
        } else {
            // paint the polygon to be simply grey, even though nothing is very
            // full there
            paint.setColor(Color.parseColor("#EEEEEE"));
            // Paint's default fill style makes this a full grey disc even though useCenter is
            // false.
            canvas.drawArc(oval, 0, 360, false, paint);

            // draw white space circle in the middle
            float diameter = oval.width() / 3;
            paint.setColor(Color.WHITE);
            canvas.drawCircle(oval.centerX(), oval.centerY(), diameter / 2,
                    paint);

        }
    }

    public String getText() {
        return text;
    }

    public void setText(String newText) {
        this.text = newText;
        invalidate();
    }

    /**
     * Only the four proportions feed the drawing; the gram values are kept just for the getters.
     * The delegate call comes last, so the redraw follows the stores.
     */
    public void setValues(double newProtein, double newCarbs, double newLipids,
                          double newAlcohol, double newProteinGrams, double newCarbGrams,
                          double newLipidGrams, double newAlcoholGrams) {

        proteinGrams = newProteinGrams;
        carbGrams = newCarbGrams;
        lipidGrams = newLipidGrams;
        alcoholGrams = newAlcoholGrams;

        setValues(newProtein, newCarbs, newLipids, newAlcohol);
    }

    public void setValues(double newProtein, double newCarbs, double newLipids,
                          double newAlcohol) {

        carbs = newCarbs;
        protein = newProtein;
        lipids = newLipids;
        alcohol = newAlcohol;

        invalidate();
    }

    public double getProtein() {
        return protein;
    }

    public double getCarbs() {
        return carbs;
    }

    public double getLipids() {
        return lipids;
    }

    public double getAlcohol() {
        return alcohol;
    }

    public double getAlcoholGrams() {
        return alcoholGrams;
    }

    public double getLipidGrams() {
        return lipidGrams;
    }

    public double getCarbGrams() {
        return carbGrams;
    }

    public double getProteinGrams() {
        return proteinGrams;
    }

}
