/*
 * Draws a line chart of a list of ChartData values against their days, sized to three quarters of
 * its width. setData stores the list and its extremes and requests a redraw. onDraw derives
 * margins from the width and has configAxises pick the value scale (offset, base, divider,
 * padding). Then drawAxis draws the left axis, horizontal grid and value labels and, when data is
 * set, drawChart plots the polyline, vertical grid lines, dots and date tags. Both drawing steps
 * read the scale fields configAxises writes, so it must run first on each draw, and drawChart sets
 * oneYearPeriod before any date tag reads it.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.model.ChartData;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class NutrientChart extends View {

    // chart colors
    private static int chart_color = Color.parseColor("#f36463");
    /**
     * Outline color of the date tags; chart_color strokes the line and fills the dots.
     */
    private static int date_bg_color = Color.parseColor("#DDDDDD");

    // data set
    private List<ChartData> data;

    /**
     * Scale fields rewritten by configAxises on every onDraw: padding is the value-space margin
     * kept below the first and above the last grid line, base the value step between grid lines,
     * divider the number of steps, and offset the value at the bottom grid line.
     */
    double padding = 0;
    double divider = 0;
    double base = 0;
    /**
     * Extremes of getValue over the data, set in setData; for a null list both are 0, for an empty
     * list maximum is 0 and minimum stays Double.MAX_VALUE.
     */
    double maximum = 0.;
    double offset = 0.;
    double minimum = 0.;

    double count = 10;    // number of values on X
    /**
     * Number of date tags drawChart aims to place between the first and last tag.
     */
    double count_displayed = 4;
    /**
     * When true the value axis starts at the data minimum; when false it starts at 0.
     */
    boolean zoomToFit = true;
    /**
     * Set by determineIfOneYearPeriod during drawChart; switches date tags to
     * Utils.monthOnlyFormat and a larger text size.
     */
    boolean oneYearPeriod = false;

    public NutrientChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);

        if (isInEditMode()) {
            return;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows width at 3:4 whatever height spec the parent gives, e.g. 1080 wide
        // measures 810 high.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, (int) (w * 0.75f));
    }

    private double maximumValue() {
        // Starts from 0, so the result is never below 0 even if every value is negative, and an
        // empty list gives 0.
        double m = 0.;
        for (int i = 0; i < this.data.size(); i++) {
            double current = this.data.get(i).getValue();
            m = (m < current) ? current : m;
        }

        return m;
    }

    private double minimumValue() {
        // An empty list leaves Double.MAX_VALUE.
        double m = Double.MAX_VALUE;
        for (int i = 0; i < this.data.size(); i++) {
            double current = this.data.get(i).getValue();
            m = (m > current) ? current : m;
        }

        return m;
    }

    public void setData(List<ChartData> data, boolean zoomToFit) {
        this.data = data;
        this.zoomToFit = zoomToFit;
        // A null list draws axes only: count, maximum and minimum fall to 0 and onDraw returns
        // after drawAxis.
        this.count = this.data == null ? 0 : data.size();
        this.maximum = this.data == null ? 0 : maximumValue();
        this.minimum = this.data == null ? 0 : minimumValue();
        invalidate();
    }

    /**
     * Chooses a grid step (base) and step count (divider) covering maxim, which must be above 0
     * for log10. base starts as the largest power of ten not above maxim, is split by 5 when the
     * leading digit is 1 or by 2 when it is 2 to 4, and divider then gains the whole steps in the
     * remainder. Example: maxim 37 gives base 10, divider 3, remainder 7; halving gives base 5,
     * divider 6; 7/5 adds 1, so 7 steps of 5 reach 35.
     */
    void divide(double maxim) {
        base = Math.pow(10, (int) Math.floor(Math.log10(maxim)));
        divider = Math.floor(maxim / base);
        double remainder = maxim - divider * base;

//		dislay like: 0.00, 0.05, 0.10 ... rather than: 0.0, 0.1, 0.2 ... or 0.0, 0.25, 0.5, ...
        if (divider == 1) {
            base /= 5;
            divider = 5;
        } else if ((divider == 2) || (divider == 4) || (divider == 3)) {
            base /= 2;
            divider *= 2;
        }

//		checking remainder on which index belongs
        int ix = (int) (remainder / base);
        divider += ix;
    }

    /**
     * Largest power of ten not above maxim, e.g. 0.37 gives 0.1; 0 returns 0 because log10(0) is
     * negative infinity.
     */
    double calcBase(double maxim) {
        if (maxim == 0) return 0;

        return Math.pow(10, (int) Math.floor(Math.log10(maxim)));
    }

    /**
     * Fills offset, base, divider and padding for the range minim..maxim, and every branch keeps
     * padding at most base/2. A zero maximum gets a fixed 3-step unit scale. A flat positive range
     * puts that value on the bottom grid line. Otherwise the span (maxim, or maxim - minim from
     * the data minimum) is split by divide, and padding is 15% of the span capped at base/2, e.g.
     * 37 gives 5.55 capped to 2.5.
     */
    void configAxises(double minim, double maxim) {
        offset = 0;
        if (maxim == 0) {
            offset = 0;
            divider = 3;
            base = 1;
            padding = 0.5;
        } else if (minim == maxim) {
            offset = maxim;
            divider = 3;
            base = calcBase(maxim);
            padding = base / 2;
        } else if ((minim == 0) && (maxim > minim)) {
            double pad_ = (maxim) * 0.15;
            divide(maxim);
            offset = 0;
            if (pad_ > (base / 2))
                padding = (base / 2);
            else
                padding = pad_;
        } else {
            double diff = maxim - minim;
            double pad_ = diff * 0.15;
            offset = minim;
            divide(diff);
            if (pad_ > (base / 2))
                padding = (base / 2);
            else
                padding = pad_;
        }
    }

    /**
     * Draws the value axis at x = xaxis, the x-axis at bottom, and a grid line plus label for each
     * multiple of base from offset up through divider steps. Value v sits (v - offset + padding) *
     * graphH / axisLen above bottom, the same mapping drawChart uses, so points line up with the
     * grid.
     */
    private void drawAxis(Canvas c, float xaxis, float bottomMargin, float graphRight, float h) {
        // Half the bottom margin is left free above the graph.
        float topMargin = bottomMargin / 2;
        float bottom = h - bottomMargin;
        // Gap between a value label's right edge and the axis.
        float inflation = xaxis / 10;

        // draw axis
        Paint p = new Paint();
        p.setColor(Color.parseColor("#999999"));
        p.setStrokeWidth(2f);
        c.drawLine(xaxis, 0, xaxis, bottom, p);
        // draw x-axis
        c.drawLine(xaxis - 1, bottom, graphRight, bottom, p);

        // draw grid
        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#AAAAAA"));
        gridPaint.setStrokeWidth(1f);

        int maxD = maxDecimals();
        // Value span the graph height represents: divider steps plus padding at each end, e.g. 7 *
        // 5 + 2 * 2.5 = 40 for maxim 37.
        double axisLen = base * divider + 2 * padding;
        double finish = divider;
        if (padding < base) {
//			2.5, 4.5, 6.5 ...
            finish = divider;
        } else {
//			2.1, 2.7, 3.4, 3.9
            finish = divider + 1;
        }

        //draw layers
        for (int i = 0; i <= finish; i++) {
            double graphH = bottom - topMargin;
            float y = (float) ((float) (graphH / axisLen) * (base * i + padding));
            float mask = bottom - y;
            c.drawLine(xaxis, mask, graphRight, mask, gridPaint);

            // Steps of 1 or more print with at most one decimal through "#.#"; smaller steps go
            // through decimalString so all labels share the width from maxDecimals.
            if (base >= 1) {
                DecimalFormat df = new DecimalFormat("#.#");
                String str = df.format((i * base + offset));
                drawText(c, String.valueOf(str), xaxis, xaxis - inflation, mask);
            } else {
                String s = decimalString((float) ((i * base) + offset), maxD);
                drawText(c, s, xaxis, xaxis - inflation, mask);
            }
        }
    }

    /**
     * Longest String.valueOf length among labels offset + i * base for i from 1 to divider,
     * counted only when base < 1, otherwise 0. E.g. offset 0 and base 0.05 give "0.05", "0.1",
     * "0.15" and so on, so 4.
     */
    private int maxDecimals() {
        int maxD = 0;
        for (int i = 1; i <= divider; i++) {
            if (base >= 1) {
                continue;
            } else {
                String s = String.valueOf((float) (offset + i * base));
                if (maxD < s.length()) {
                    maxD = s.length();
                }
            }
        }
        return maxD;
    }

    /**
     * Right-pads the value's text with zeros to max characters, so "0.1" becomes "0.10" for max 4;
     * when max exceeds 7 the padded text is cut to its first 6 characters.
     */
    private String decimalString(float value, int max) {
        String s = String.valueOf(value);
        int offsets = max - s.length();
        for (int i = 0; i < offsets; i++)
            s += "0";
        return (max > 7) ? s.substring(0, 6) : s;
    }


    /**
     * Draws a right-aligned value label ending at x (shifted by the left padding) and centred on
     * y: subtracting half of ascent + descent moves the baseline so the glyph middle meets the
     * grid line. Text size is a fraction of w, the axis inset.
     */
    private void drawText(Canvas c, String text, float w, float x, float y) {
        float labelSize = w * (Crondroid.isTablet(getContext()) ? 0.22f : 0.25f);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setTextSize(labelSize);
        p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        p.setTextAlign(Paint.Align.RIGHT);
        p.setAntiAlias(true);

        Rect bounds = new Rect();
        p.getTextBounds(text, 0, text.length(), bounds);
        c.drawText(text, x + getPaddingLeft() + 1, y - 1 - ((p.descent() + p.ascent()) / 2), p);
    }

    private void drawDateTextWithRotation(Canvas c, Day day, float w, float x, float y) {
        float labelSize = w * (Crondroid.isTablet(getContext()) ? 0.22f : 0.25f);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setTextSize(labelSize);
        p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        p.setTextAlign(Paint.Align.RIGHT);
        p.setAntiAlias(true);

        Rect bounds = new Rect();

        String date = DateFormat.getMediumDateFormat(getContext()).format(day.getTime());
        p.getTextBounds(date, 0, date.length(), bounds);
        c.save();
        c.rotate(-50, x, y + bounds.height());
        c.drawText(date, x, y + bounds.height(), p);
        c.restore();
    }

    /**
     * Draws the first date as a rounded tag hanging below the x-axis, its arrow tip at (x + 1, y).
     * The box spans size/4 left to 3 * size/4 right of the tip, keeping it off the left edge, with
     * text centred size/4 right of the tip. The path runs counter-clockwise from the tip through
     * the left arrow base, four corner arcs and the right arrow base; it is filled with a
     * white-to-light-grey gradient, then outlined.
     */
    private void drawDateTextOnStart(Canvas c, Day day, float w, float h, float x, float y) {
        Paint p = new Paint();
        Rect bounds = new Rect();

        String date = getDateText(day);

        setPaintAttribs(p, w, bounds, date);

        // Tag size scales with w, the axis inset; with w = 73 on a phone, size is about 120, box
        // height ci 60, arrow height ai 20 and corner radius ir 12.
        float size = w * (Crondroid.isTablet(getContext()) ? 1.5f : 1.65f);
        float ci = size * .5f; // cell width * a constant
        float ai = ci / 3; // tag (down) arrow size
        float ir = ci * .2f; // inner padding

        Path path = new Path();
        path.moveTo(x + 1, y); // starting point (arrow tip)

        path.lineTo(x + 1 - ai / 2, y + ai); // left arrow tip

        path.lineTo(x + 1 - size / 4 + ir, y + ai);

        // top left corner (curve)
        RectF ovalTopLeft = new RectF(x + 1 - size / 4, y + ai, x + 1 - size / 4 + 2 * ir, y + ai + 2 * ir);
        // arcTo first adds a line to the arc start, and the -90 sweep turns counter-clockwise from
        // the top edge down into the left edge.
        path.arcTo(ovalTopLeft, 270, -90);

        path.lineTo(x + 1 - size / 4, y + ai + ci - ir);

        // bottom left (curve)
        RectF ovalBottomLeft = new RectF(x + 1 - size / 4, y + ai + ci - 2 * ir, x + 1 - size / 4 + 2 * ir, y + ai + ci);
        path.arcTo(ovalBottomLeft, 180, -90);

        path.lineTo(x + 1 + 3 * size / 4 - ir, y + ai + ci);

        // bottom right (curve)
        RectF ovalBottomRight = new RectF(x + 1 + 3 * size / 4 - 2 * ir, y + ai + ci - 2 * ir, x + 1 + 3 * size / 4, y + ai + ci);
        path.arcTo(ovalBottomRight, 90, -90);

        path.lineTo(x + 1 + 3 * size / 4, y + ai + ir);

        // top right corner (curve)
        RectF ovalTopRight = new RectF(x + 1 + 3 * size / 4 - 2 * ir, y + ai, x + 1 + 3 * size / 4, y + ai + 2 * ir);
        path.arcTo(ovalTopRight, 0, -90);

        path.lineTo(x + 1 + ai / 2, y + ai);

        path.close(); // right arrow tip

        Shader gradFill = new LinearGradient(x + 1, y + ai + 1, x + 1, y + ai + ci - 1, Color.parseColor("#FFFFFF"), Color.parseColor("#F5F5F5"), Shader.TileMode.CLAMP);

        Paint pathll = new Paint();
        pathll.setShader(gradFill);

        c.drawPath(path, pathll);

        Paint pp = new Paint();
        pp.setColor(date_bg_color);
        pp.setStyle(Paint.Style.STROKE);
        pp.setStrokeWidth(1f);

        c.drawPath(path, pp);

        // Baseline 0.4 of the text height below the box middle roughly centres the text
        // vertically.
        c.drawText(date, x + 1 + size / 4, y + ci / 2 + ai + bounds.height() * .4f, p);
    }

    /**
     * Mirror of drawDateTextOnStart for the last date: tip at (x - 1, y), box from 3 * size/4 left
     * to size/4 right of it so it stays off the right edge, text centred size/4 left of the tip.
     */
    private void drawDateTextOnEnd(Canvas c, Day day, float w, float h, float x, float y) {
        Paint p = new Paint();
        Rect bounds = new Rect();

        String date = getDateText(day);

        setPaintAttribs(p, w, bounds, date);

        float size = w * (Crondroid.isTablet(getContext()) ? 1.5f : 1.65f);
        float ci = size * .5f; // cell width * constants
        float ai = ci / 3; // tag (down) arrow size
        float ir = ci * .2f; // inner padding

        Path path = new Path();
        path.moveTo(x - 1, y); // starting point (arrow tip)

        path.lineTo(x - 1 - ai / 2, y + ai); // left arrow tip

        path.lineTo(x - 1 - size / 4 + ir, y + ai);

        // top left corner (curve)
        RectF ovalTopLeft = new RectF(x - 1 - 3 * size / 4, y + ai, x - 1 - 3 * size / 4 + 2 * ir, y + ai + 2 * ir);
        path.arcTo(ovalTopLeft, 270, -90);

        path.lineTo(x - 1 - 3 * size / 4, y + ai + ci - ir);

        // bottom left (curve)
        RectF ovalBottomLeft = new RectF(x - 1 - 3 * size / 4, y + ai + ci - 2 * ir, x - 1 - 3 * size / 4 + 2 * ir, y + ai + ci);
        path.arcTo(ovalBottomLeft, 180, -90);

        path.lineTo(x - 1 + size / 4 - ir, y + ai + ci);

        // bottom right (curve)
        RectF ovalBottomRight = new RectF(x - 1 + size / 4 - 2 * ir, y + ai + ci - 2 * ir, x - 1 + size / 4, y + ai + ci);
        path.arcTo(ovalBottomRight, 90, -90);

        path.lineTo(x - 1 + size / 4, y + ai + ir);

        // top right corner (curve)
        RectF ovalTopRight = new RectF(x - 1 + size / 4 - 2 * ir, y + ai, x - 1 + size / 4, y + ai + 2 * ir);
        path.arcTo(ovalTopRight, 0, -90);

        path.lineTo(x - 1 + ai / 2, y + ai);

        path.close(); // right arrow tip

        Shader gradFill = new LinearGradient(x - 1, y + ai + 1, x - 1, y + ai + ci - 1, Color.parseColor("#FFFFFF"), Color.parseColor("#F5F5F5"), Shader.TileMode.CLAMP);

        Paint pathll = new Paint();
        pathll.setShader(gradFill);

        c.drawPath(path, pathll);

        Paint pp = new Paint();
        pp.setColor(date_bg_color);
        pp.setStyle(Paint.Style.STROKE);

        pp.setStrokeWidth(1);

        c.drawPath(path, pp);

        c.drawText(date, x - 1 - size / 4, y + ci / 2 + ai + bounds.height() * .4f, p);
    }


    /**
     * Same tag centred on x, used for the in-between dates.
     */
    private void drawDateText(Canvas c, Day day, float w, float h, float x, float y) {
        Paint p = new Paint();
        Rect bounds = new Rect();

        String date = getDateText(day);

        setPaintAttribs(p, w, bounds, date);

        float size = w * (Crondroid.isTablet(getContext()) ? 1.5f : 1.65f);
        float ci = size * .5f; // cell width * constants
        float ai = ci / 3; // tag (down) arrow size
        float ir = ci * .2f; // inner padding

        Path path = new Path();
        path.moveTo(x, y); // starting point (arrow tip)

        path.lineTo(x - ai / 2, y + ai); // left arrow tip

        path.lineTo(x - size / 2 + ir, y + ai);

        // top left corner (curve)
        RectF ovalTopLeft = new RectF(x - size / 2, y + ai, x - size / 2 + 2 * ir, y + ai + 2 * ir);
        path.arcTo(ovalTopLeft, 270, -90);

        path.lineTo(x - size / 2, y + ai + ci - ir);

        // bottom left (curve)
        RectF ovalBottomLeft = new RectF(x - size / 2, y + ai + ci - 2 * ir, x - size / 2 + 2 * ir, y + ai + ci);
        path.arcTo(ovalBottomLeft, 180, -90);

        path.lineTo(x + size / 2 - ir, y + ai + ci);

        // bottom right (curve)
        RectF ovalBottomRight = new RectF(x + size / 2 - 2 * ir, y + ai + ci - 2 * ir, x + size / 2, y + ai + ci);
        path.arcTo(ovalBottomRight, 90, -90);

        path.lineTo(x + size / 2, y + ai + ir);

        // top right corner (curve)
        RectF ovalTopRight = new RectF(x + size / 2 - 2 * ir, y + ai, x + size / 2, y + ai + 2 * ir);
        path.arcTo(ovalTopRight, 0, -90);

        path.lineTo(x + ai / 2, y + ai);

        path.close(); // right arrow tip

        Shader gradFill = new LinearGradient(x, y + ai + 1, x, y + ai + ci - 1, Color.parseColor("#FFFFFF"), Color.parseColor("#F5F5F5"), Shader.TileMode.CLAMP);

        Paint pathll = new Paint();
        pathll.setShader(gradFill);

        c.drawPath(path, pathll);

        Paint pp = new Paint();
        pp.setColor(date_bg_color);
        pp.setStyle(Paint.Style.STROKE);

        pp.setStrokeWidth(1);

        c.drawPath(path, pp);

        c.drawText(date, x, y + ci / 2 + ai + bounds.height() * .4f, p);
    }

    /**
     * Sets centred black label text, larger (0.33/0.375 of width instead of 0.22/0.25) when
     * oneYearPeriod, and writes the date's text bounds into bounds for the callers' baseline
     * maths.
     */
    private void setPaintAttribs(Paint p, float width, Rect bounds, String date) {
        float labelSize = oneYearPeriod ? width * (Crondroid.isTablet(getContext()) ? 0.33f : 0.375f) : width * (Crondroid.isTablet(getContext()) ? 0.22f : 0.25f);

        p.setColor(Color.BLACK);
        p.setTextSize(labelSize);
        p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        p.getTextBounds(date, 0, date.length(), bounds);
    }

    /**
     * Depends on oneYearPeriod, so determineIfOneYearPeriod must run before this.
     */
    private String getDateText(Day day) {
        return (!oneYearPeriod) ? DateFormat.getMediumDateFormat(getContext()).format(day.getTime()) : Utils.monthOnlyFormat.format(day.getTime());
    }

    /**
     * Plots data left to right at equal spacing and maps each getValueOfChart through the same
     * offset, padding and scale as drawAxis. It adds a vertical grid line and date tag at the
     * first, last and evenly spaced points. The path is stroked only for more than one point, and
     * dots mark each point only when there are at most 31.
     */
    private void drawChart(Canvas c, float xaxis, float bottomMargin, float graphRight, float h) {
        float bottom = h - bottomMargin;

        // draw chart
        Path chart = new Path();

        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#AAAAAA"));
        gridPaint.setStrokeWidth(1f);

        float scale = 0f;
        float step = 0f;
        double axisLen = base * divider + 2 * padding;

        double graphH = bottom - bottomMargin / 2;
        scale = (float) (graphH / axisLen);
        // Horizontal spacing between neighbouring points; with one point the division by zero
        // gives infinity, so the next line pins step to 0 and the point sits on the axis.
        step = (float) ((graphRight - xaxis) / (count - 1.));

        if (count == 1) step = 0;

        // step_ is the index gap between in-between tags, aiming at count_displayed of them: start
        // at (n - 1) / 5 and grow until the leftover (n - 1) - 5 * step_ drops below step_.
        // Example n = 31: step_ 6, leftover 0, tags at 6, 12, 18, 24. For n = 8: step_ 1, leftover
        // 2, so step_ grows to 2.
        int step_ = (data.size() - 1) / ((int) count_displayed + 1);
        int rest_ = (data.size() - 1) - ((int) count_displayed + 1) * step_;

        while (rest_ >= step_) {
            step_++;
            rest_ = (data.size() - 1) - ((int) count_displayed + 1) * step_;
        }

        int multipliedStep = 0;
        // Index of the last multiple of step_, whose tag is skipped so it does not crowd the end
        // tag (n = 8 skips 6). With an empty list step_ stays 0, the division throws, and this
        // stays 0.
        try {
            multipliedStep = (data.size() - 1) / step_;
        } catch (ArithmeticException e) {
            e.printStackTrace();
        }

        // Must precede the loop because the date tag text and size read oneYearPeriod.
        determineIfOneYearPeriod();

        for (int i = 0; i < data.size(); i++) {
            ChartData ar = data.get(i);

            float scaledX = step * i;
            float x = xaxis + scaledX;

            // Same value-to-height mapping as the drawAxis grid lines, less 1 pixel.
            double scaledY = ar.getValueOfChart() - offset + padding;
            float y = (float) ((bottom - 1) - scaledY * scale);

            if (i == 0) {
                chart.moveTo(x, y);
            } else {
                chart.lineTo(x, y);
            }
            if (i == 0) { // draw first
                c.drawLine(x, 0, x, bottom, gridPaint);
                // Tags hang from bottom into the bottom margin; the w passed is xaxis, which sizes
                // them.
                drawDateTextOnStart(c, ar.getDay(), xaxis, bottomMargin, x, bottom);
            } else if (i == data.size() - 1) { // draw last
                c.drawLine(x, 0, x, bottom, gridPaint);
                drawDateTextOnEnd(c, ar.getDay(), xaxis, bottomMargin, x, bottom);
            } else if (step_ != 0 && i % step_ == 0 && i != step_ * multipliedStep) { // draw in between
                c.drawLine(x, 0, x, bottom, gridPaint);
                drawDateText(c, ar.getDay(), xaxis, bottomMargin, x, bottom);
            } else if (step_ == 0) {
                c.drawLine(x, 0, x, bottom, gridPaint);
                drawDateText(c, ar.getDay(), xaxis, bottomMargin, x, bottom);
            }
        }

        Paint chartSettings = new Paint();
        chartSettings.setAntiAlias(true);
        chartSettings.setColor(chart_color);
        chartSettings.setStrokeWidth(2);
        chartSettings.setStyle(Paint.Style.STROKE);

        if (count > 1) {
            c.drawPath(chart, chartSettings);
        }

        // Reuses the line paint switched to fill for dots of radius 5 px.
        if (data.size() <= 31) {
            chartSettings.setStyle(Paint.Style.FILL);
            for (int i = 0; i < data.size(); i++) {
                ChartData ar = data.get(i);
                float scaledX = step * i;
                double scaledY = ar.getValueOfChart() - offset + padding;
                float finalY = (float) ((bottom - 1) - scaledY * scale);
                c.drawCircle(xaxis + scaledX, finalY, 5, chartSettings);
            }
        }
    }

    /**
     * oneYearPeriod is true when there are at most two points or the first and last day share
     * getYear(), otherwise false; only the end points are compared.
     */
    private void determineIfOneYearPeriod() {
        if (data.size() > 2) {
            Day firstDay = data.get(0).getDay();
            Day lastDay = data.get(data.size() - 1).getDay();

            if (firstDay.getYear() != lastDay.getYear()) {
                oneYearPeriod = false;
            } else {
                oneYearPeriod = true;
            }
        } else {
            oneYearPeriod = true;
        }
    }


    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        float w = getWidth();    // Canvas width
        float h = getHeight();    // Canvas height

        // Left inset is a fifteenth of the width plus 1, the bottom margin 1.5 times it and the
        // right inset half of it. E.g. w 1080 gives graphLeft 73, bottomMargin 109.5 and
        // graphRight 1043.5.
        float graphLeft = (w / 15) + 1f;
        float margin = (graphLeft / 2);
        float bottomMargin = graphLeft + margin;

        float graphRight = w - graphLeft / 2;

        // Re-running configAxises on each draw keeps the scale in line with the latest setData.
        if (zoomToFit) {
            configAxises(minimum, maximum);
        } else {
            configAxises(0, maximum);
        }


        // draw axises
        drawAxis(c, graphLeft, bottomMargin, graphRight, h);

        // Axes are still drawn with no data, using the zero-maximum scale.
        if (data == null) return;

        // draw chart
        drawChart(c, graphLeft, bottomMargin, graphRight, h);
    }
}
