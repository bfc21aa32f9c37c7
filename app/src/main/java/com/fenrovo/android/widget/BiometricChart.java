/*
 * Custom view that draws a line chart of ChartData values over days, with horizontal gridlines
 * labelled by value and rounded date tags under selected points. setData stores the list and its
 * count, minimum and maximum, then invalidates. onDraw turns those into axis parameters through
 * configAxises, which fills the shared fields offset, base, divider and padding. drawAxis and
 * drawChart both read these fields with the same value-to-pixel scale, so gridlines and points
 * line up. The height is always three quarters of the measured width.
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

public class BiometricChart extends View {

    private static int chart_color = Color.parseColor("#3aa1a8");
    private static int date_bg_color = Color.parseColor("#DDDDDD");
    private List<ChartData> data;
    /**
     * Extra room in value units added below and above the data range, set by configAxises.
     */
    double padding = 0;
    /**
     * Number of base-sized steps between gridlines; together with base it spans the data range.
     */
    double divider = 0;
    double base = 0;
    /**
     * Value shown at the lowest gridline; plotted values are measured from it.
     */
    double offset = 0;
    double maximum = 0;
    double minimum = 0;
    /**
     * Number of points, used for horizontal spacing and to decide whether the line is drawn.
     */
    double count = 10;
    /**
     * Target number of labelled dates between the first and last tags, used to pick the label
     * interval.
     */
    double count_displayed = 4;
    /**
     * Set by determineIfOneYearPeriod before tags are drawn; switches to month-only labels in a
     * larger font.
     */
    boolean oneYearPeriod = false;
    boolean zoomToFit = true;

    public BiometricChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);

        if (isInEditMode())
            return;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: a 400px width gives a 300px height.
        int height = (int) (width * 0.75f);
        this.setMeasuredDimension(width, height);
    }

    public void setData(List<ChartData> aData, boolean zoomToFit) {
        this.data = aData;
        this.zoomToFit = zoomToFit;
        // A null list resets count, maximum and minimum to 0, and onDraw then draws only the axes.
        this.count = this.data == null ? 0 : data.size();
        this.maximum = this.data == null ? 0 : maximumValue();
        this.minimum = this.data == null ? 0 : minimumValue();
        invalidate();
    }

    private double minimumValue() {
        // An empty list returns Double.MAX_VALUE here.
        double val = Double.MAX_VALUE;
        for (int i = 0; i < data.size(); i++) {
            double t = data.get(i).getValue();
            if (val > t)
                val = t;
        }
        return val;
    }

    private double maximumValue() {
        // Starting at 0 means the maximum is never below 0, even when every value is negative.
        double val = 0;
        for (int i = 0; i < data.size(); i++) {
            double t = data.get(i).getValue();
            if (val < t)
                val = t;
        }
        return val;
    }

    /**
     * Splits a span into gridline steps: base is its power of ten, then spans with a leading digit
     * of 1 to 4 get finer steps, and the leftover adds whole steps. For 250, base 100 and divider
     * 2 become 50 and 4, and residue 50 adds one step, giving 5 steps of 50. For 3.5, 1 and 3
     * become 0.5 and 6, plus one step, giving 7.
     */
    void divide(double chart_span_value) {
        base = Math.pow(10, Math.floor(Math.log10(chart_span_value)));
        divider = Math.floor(chart_span_value / base);
        double residue = chart_span_value - divider * base;

        if (divider == 1 || divider == 0) {
            base = base / 6;
            divider = 6;
        } else if (divider == 2 || divider == 4 || divider == 3) {
            base = base / 2;
            divider = divider * 2;
        }

        // Adds whole steps for the part of the span that the leading digit did not cover.
        divider = divider + ((int) (residue / base));
    }

    double calcBase(double value) {
        // Zero returns 0 because log10(0) is negative infinity; otherwise 42 gives 10 and 0.3
        // gives 0.1.
        if (value == 0)
            return 0;
        return Math.pow(10, ((int) Math.floor(Math.log10(value))));
    }


    /**
     * Picks offset, base, divider and padding for one of three cases. All zeros give three steps
     * of 1. Equal values are centred on their own value. Otherwise the range from minimum, or from
     * 0, is split by divide, with padding of 15% of the span capped at half a step.
     */
    void configAxises(double minimum, double maximum) {
        offset = 0;
        // if maximum is 0
        if (maximum == 0) {

            offset = 0;
            divider = 3;
            base = 1;
            padding = 0.5;
        } else if (minimum == maximum) { // all values equal

            // With all values at 42, the axis starts at 42, steps by 10 and pads by 5.
            offset = maximum;

            divider = 3;
            base = calcBase(maximum);
            padding = base / 2;
        } else {

            if (minimum == 0 && maximum > minimum) {

                // For a maximum of 250, 15% is 37.5, but divide sets base to 50, so padding is
                // capped at 25.
                double _p = maximum * 0.15;
                divide(maximum);
                offset = 0;

                // if padding is larger than the half of base, let the padding be equal to base/2
                if (_p > (base / 2)) {
                    padding = base / 2;
                } else {
                    padding = _p;
                }

            } else {
                double spread = maximum - minimum;
                double _p = spread * 0.15;
                // The axis starts at the smallest value, so only the spread has to fit into the
                // gridlines.
                offset = minimum;
                divide(spread);
                // if padding is larger than the half of base, let the padding be equal to base/2
                if (_p > (base / 2)) {
                    padding = base / 2;
                } else {
                    padding = _p;
                }
            }
        }
    }

    /**
     * Draws the axis lines, then the gridlines and their labels using the fields from
     * configAxises; w is the right edge and the plot bottom sits at h - pad.
     */
    private void drawAxis(Canvas ca, float left, float pad, float w, float h) {
        float side_pad = pad / 2;
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#999999"));
        paint.setStrokeWidth(2);
        ca.drawLine(left, 0, left, h - pad, paint); //vertical
        ca.drawLine(left - 1, h - pad, w, h - pad, paint); // horizantal
        Paint paint2 = new Paint();
        paint2.setColor(Color.parseColor("#AAAAAA"));
        paint2.setStrokeWidth(1);

        int decimals = maxDecimals();
        // Value range covered by the plot height: every step plus padding at both ends, matching
        // scanMax in drawChart.
        double range = ((base * divider) + padding * 2);
        // Once padding reaches a full step, one more gridline is drawn so the top padding also
        // gets a line.
        double tmp_divider = padding < base ? divider : divider + 1;
        for (int i = 0; i <= tmp_divider; i++) {

            // Maps the value base*i + padding above the bottom into pixels; the top side_pad of
            // the view is left blank.
            float lineY = (h - pad) - (float) ((float) ((h - pad - side_pad) / range) * (base * i + padding));
            ca.drawLine(left, lineY, w, lineY, paint2); // straight lines
            // Whole-number steps use "#.#"; fractional steps use decimalString so the labels share
            // one width.
            if (base >= 1) {
                DecimalFormat df = new DecimalFormat("#.#");
                drawText(ca, String.valueOf(df.format(i * base + offset)), left, left - left / 10, lineY);
            } else {
                drawText(ca, decimalString((float) (i * base + offset), decimals), left, left - left / 10, lineY);
            }
        }
    }

    /**
     * Returns the longest text length of any label from step 1 to divider when base is below 1,
     * and 0 otherwise.
     */
    private int maxDecimals() {
        int am = 0;
        for (int i = 1; i <= divider; i++) {
            if (base >= 1)
                continue;

            String b = String.valueOf((float) (i * base + offset));
            if (am < b.length())
                am = b.length();
        }
        return am;
    }

    private String decimalString(float value, int dec) {
        String total = String.valueOf(value);
        // Appends zeros until the text is dec characters long, so 0.5 with dec 4 becomes "0.50".
        for (int i = total.length(); i < dec; i++) {
            total += "0";
        }
        if (dec > 7) {
            // After padding the text is at least dec characters long, so taking the first 6 stays
            // in range.
            total = total.substring(0, 6);
        }
        return total;
    }

    private void drawText(Canvas ca, String value, float size, float boxsize, float lineY) {
        // The font size comes from the left margin passed as size, and is a little smaller on
        // tablets.
        float font_size = size * (Crondroid.isTablet(getContext()) ? 0.22f : 0.25f);
        Paint pp = new Paint();
        pp.setColor(Color.BLACK);
        pp.setTextSize(font_size);
        pp.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        pp.setTextAlign(Paint.Align.RIGHT);
        pp.setAntiAlias(true);
        Rect bounds = new Rect();
        pp.getTextBounds(value, 0, value.length(), bounds);
        // With right alignment the label ends just left of boxsize; subtracting (descent + ascent)
        // / 2 centres the text on lineY, since ascent is negative.
        ca.drawText(value, getPaddingLeft() + boxsize + 1, lineY - 1 - (pp.descent() + pp.ascent()) / 2, pp);
    }


    /**
     * Draws the date tag for the first point: a rounded box with a pointer at (lineX, bottom). It
     * spans from a quarter of the tag length left of the line to three quarters right, so it stays
     * near the left edge.
     */
    private void drawDateTextOnStart(Canvas ca, Day day, float left, float pad, float lineX, float bottom) {
        Paint pp = new Paint();
        Rect bounds = new Rect();

        String text = getDateText(day);

        setPaintAttribs(pp, left, bounds, text);

        // text_size here is the tag length, not a font size; width is the tag height, hypo the
        // pointer depth and radious the corner radius.
        float text_size = left * (Crondroid.isTablet(getContext()) ? 1.5f : 1.65f);
        float width = text_size * 0.5f;
        float hypo = width / 3;
        float radious = width * 0.2f;

        Path tag = new Path();
        tag.moveTo(lineX + 1, bottom);
        tag.lineTo(lineX + 1 - hypo / 2, bottom + hypo);
        tag.lineTo(lineX + 1 - text_size / 4 + radious, bottom + hypo);
        tag.arcTo(new RectF(lineX + 1 - text_size / 4, bottom + hypo, lineX + 1 - text_size / 4 + radious * 2, bottom + hypo + radious * 2), 270f, -90f);
        tag.lineTo(lineX + 1 - text_size / 4, bottom + hypo + width - radious);
        tag.arcTo(new RectF(lineX + 1 - text_size / 4, bottom + hypo + width - radious * 2, lineX + 1 - text_size / 4 + radious * 2, bottom + hypo + width), 180f, -90f);
        tag.lineTo(lineX + 1 + text_size * 3 / 4 - radious, bottom + hypo + width);
        tag.arcTo(new RectF(lineX + 1 + text_size * 3 / 4 - radious * 2, bottom + hypo + width - radious * 2, lineX + 1 + text_size * 3 / 4, bottom + hypo + width), 90f, -90f);
        tag.lineTo(lineX + 1 + text_size * 3 / 4, bottom + hypo + radious);
        tag.arcTo(new RectF(lineX + 1 + text_size * 3 / 4 - radious * 2, bottom + hypo, lineX + 1 + text_size * 3 / 4, bottom + hypo + radious * 2), 0f, -90f);
        tag.lineTo(lineX + 1 + hypo / 2, bottom + hypo);
        tag.close();

        LinearGradient grd = new LinearGradient(lineX + 1, bottom + hypo + 1, lineX + 1, bottom + hypo + width - 1, Color.parseColor("#FFFFFF"), Color.parseColor("#F5F5F5"), Shader.TileMode.CLAMP);

        Paint p2 = new Paint();
        p2.setShader(grd);
        ca.drawPath(tag, p2);

        Paint border = new Paint();
        border.setColor(date_bg_color);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(1);
        ca.drawPath(tag, border);

        // Align.CENTER is set by setPaintAttribs, so the text is centred at a quarter length right
        // of the line, the middle of this tag. Adding 0.4 of the text height puts the baseline
        // near the middle of the box.
        ca.drawText(text, lineX + 1 + text_size / 4, bottom + width / 2 + hypo + bounds.height() * 0.4f, pp);
    }

    /**
     * Draws the date tag for the last point, a mirror of drawDateTextOnStart. Its right edge is a
     * quarter of the tag length past the line and its body runs left, keeping it inside the right
     * edge.
     */
    private void drawDateTextOnEnd(Canvas ca, Day day, float left, float pad, float lineX, float bottom) {
        Paint pp = new Paint();
        Rect bounds = new Rect();

        String text = getDateText(day);

        setPaintAttribs(pp, left, bounds, text);

        pp.getTextBounds(text, 0, text.length(), bounds);

        float text_size = left * (Crondroid.isTablet(getContext()) ? 1.5f : 1.65f);
        float width = text_size * 0.5f;
        float hypo = width / 3;
        float radious = width * 0.2f;

        float x = lineX - 1;

        Path tag = new Path();
        tag.moveTo(x, bottom);
        tag.lineTo(x - hypo / 2, bottom + hypo);
        tag.lineTo(x - text_size / 4 + radious, bottom + hypo);
        tag.arcTo(new RectF(x - text_size * 3 / 4, bottom + hypo, x - text_size * 3 / 4 + radious * 2, bottom + hypo + radious * 2), 270f, -90f);
        tag.lineTo(x - text_size * 3 / 4, bottom + hypo + width - radious);
        tag.arcTo(new RectF(x - text_size * 3 / 4, bottom + hypo + width - radious * 2, x - text_size * 3 / 4 + radious * 2, bottom + hypo + width), 180f, -90f);
        tag.lineTo(x + width * 1 / 2 - radious, bottom + hypo + width);
        tag.arcTo(new RectF(x + width * 1 / 2 - radious * 2, bottom + hypo + width - radious * 2, x + width * 1 / 2, bottom + hypo + width), 90f, -90f);
        tag.lineTo(x + width * 1 / 2, bottom + hypo + radious);
        tag.arcTo(new RectF(x + width * 1 / 2 - radious * 2, bottom + hypo, x + width * 1 / 2, bottom + hypo + radious * 2), 0f, -90f);
        tag.lineTo(x + hypo / 2, bottom + hypo);
        tag.close();


        LinearGradient grd = new LinearGradient(x, bottom + hypo + 1, x, bottom + hypo + width - 1, Color.parseColor("#FFFFFF"), Color.parseColor("#F5F5F5"), Shader.TileMode.CLAMP);

        Paint p2 = new Paint();
        p2.setShader(grd);

        ca.drawPath(tag, p2);
        Paint border = new Paint();
        border.setColor(date_bg_color);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(1);
        ca.drawPath(tag, border);

        // A quarter length left of the line is the middle of this tag.
        ca.drawText(text, x - text_size / 4, bottom + width / 2 + hypo + bounds.height() * 0.4f, pp);
    }

    /**
     * Draws a date tag centred on the line, extending half the tag length to each side.
     */
    private void drawDateText(Canvas ca, Day day, float left, float pad, float lineX, float bottom) {
        Paint pp = new Paint();
        Rect bounds = new Rect();

        String text = getDateText(day);

        setPaintAttribs(pp, left, bounds, text);

        float text_size = left * (Crondroid.isTablet(getContext()) ? 1.5f : 1.65f);
        float width = text_size * 0.5f;
        float hypo = width / 3;
        float radious = width * 0.2f;

        Path tag = new Path();
        tag.moveTo(lineX, bottom);
        tag.lineTo(lineX - hypo / 2, bottom + hypo);
        tag.lineTo(lineX - text_size / 2 + radious, bottom + hypo);
        tag.arcTo(new RectF(lineX - text_size / 2, bottom + hypo, lineX - text_size / 2 + radious * 2, bottom + hypo + radious * 2), 270f, -90f);
        tag.lineTo(lineX - text_size / 2, bottom + hypo + width - radious);
        tag.arcTo(new RectF(lineX - text_size / 2, bottom + hypo + width - radious * 2, lineX - text_size / 2 + radious * 2, bottom + hypo + width), 180f, -90f);
        tag.lineTo(lineX + text_size / 2 - radious, bottom + hypo + width);
        tag.arcTo(new RectF(lineX + text_size / 2 - radious * 2, bottom + hypo + width - radious * 2, lineX + text_size / 2, bottom + hypo + width), 90f, -90f);
        tag.lineTo(lineX + text_size / 2, bottom + hypo + radious);
        tag.arcTo(new RectF(lineX + text_size / 2 - radious * 2, bottom + hypo, lineX + text_size / 2, bottom + hypo + radious * 2), 0f, -90f);
        tag.lineTo(lineX + hypo / 2, bottom + hypo);
        tag.close();

        LinearGradient grd = new LinearGradient(lineX, bottom + hypo + 1, lineX, bottom + hypo + width - 1, Color.parseColor("#FFFFFF"), Color.parseColor("#F5F5F5"), Shader.TileMode.CLAMP);

        Paint p2 = new Paint();
        p2.setShader(grd);
        ca.drawPath(tag, p2);
        Paint border = new Paint();
        border.setColor(date_bg_color);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(1);
        ca.drawPath(tag, border);

        ca.drawText(text, lineX, bottom + width / 2 + hypo + bounds.height() * 0.4f, pp);
    }

    private void setPaintAttribs(Paint pp, float left, Rect bounds, String text) {
        // Month-only labels in a single-year chart get a font about half again as large as full
        // dates.
        float text_size = oneYearPeriod ? left * (Crondroid.isTablet(getContext()) ? 0.33f : 0.375f) : left * (Crondroid.isTablet(getContext()) ? 0.22f : 0.25f);

        pp.setColor(Color.BLACK);
        pp.setTextSize(text_size);
        pp.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        pp.setTextAlign(Paint.Align.CENTER);
        pp.setAntiAlias(true);
        // Fills bounds with the text size, which the tag methods use to centre the text
        // vertically.
        pp.getTextBounds(text, 0, text.length(), bounds);
    }

    private String getDateText(Day day) {
        String text = "";
        if (!oneYearPeriod) {
            // Uses the medium date format of the device's locale.
            text = DateFormat.getMediumDateFormat(getContext()).format(day.getTime());
        } else {
            text = Utils.monthOnlyFormat.format(day.getTime());
        }
        return text;
    }

    /**
     * Plots the points with the same value-to-pixel scale as drawAxis and draws date tags at the
     * first point, the last point and every interval-th point. The padding parameter is in pixels,
     * while this.padding is in value units.
     */
    private void drawChart(Canvas ca, float left, float padding, float w, float h) {
        Path chart = new Path();
        Paint mini = new Paint();
        mini.setColor(Color.parseColor("#AAAAAA"));
        mini.setStrokeWidth(1);

        float bottom = h - padding;
        double scanMax = (base * divider) + this.padding * 2;
        // bottom - padding / 2 equals the h - pad - side_pad height used in drawAxis, so points
        // line up with gridlines.
        float scalar = (float) ((bottom - padding / 2) / (scanMax));
        float dayOffset = (float) ((w - left) / (count - 1));
        // With one point the division by zero gives Infinity, and 0 * Infinity would be NaN, so
        // the spacing is forced to 0.
        if (count == 1)
            dayOffset = 0;

        // smallest step between labelled dates that leaves at most count_displayed labels in between
        int interval = (this.data.size() - 1) / ((int) count_displayed + 1);
        // Raises interval until the leftover points are fewer than one interval; for any non-empty
        // list this leaves interval at least 1. With 31 points, 30 / 5 gives 6, and 0 left over
        // keeps 6.
        while ((this.data.size() - 1 - (((int) count_displayed + 1) * interval)) >= interval) {
            interval++;
        }
        int lastIterval = 0;
        try {
            // Index of the last multiple of interval; that tag is skipped because it would sit
            // near the end tag. With 29 points, interval 5 makes this 5, so index 25 is skipped
            // beside the end tag at 28.
            lastIterval = (this.data.size() - 1) / interval;
        } catch (ArithmeticException ex) {
            ex.printStackTrace();
        }

        // Must run before any tag is drawn, because getDateText and setPaintAttribs read
        // oneYearPeriod.
        determineIfOneYearPeriod();

        for (int i = 0; i < this.data.size(); i++) {

            ChartData value = this.data.get(i);
            // The value's distance above offset, plus the bottom padding, is scaled to pixels and
            // measured up from one pixel above the axis.
            float pointY = (float) ((bottom - 1) - (value.getValueOfChart() - offset + this.padding) * scalar);
            float pointX = left + i * dayOffset;

            if (i == 0) {
                chart.moveTo(pointX, pointY);
            } else {
                chart.lineTo(pointX, pointY);
            }

            if (i == 0) {

                ca.drawLine(pointX, 0, pointX, bottom, mini);
                drawDateTextOnStart(ca, value.getDay(), left, padding, pointX, bottom);
            } else if (i == this.data.size() - 1) {

                ca.drawLine(pointX, 0, pointX, bottom, mini);
                drawDateTextOnEnd(ca, value.getDay(), left, padding, pointX, bottom);
            } else if (interval != 0 && i % interval == 0 && i != interval * lastIterval) {

                ca.drawLine(pointX, 0, pointX, bottom, mini);
                drawDateText(ca, value.getDay(), left, padding, pointX, bottom);
            } else if (interval == 0) {

                ca.drawLine(pointX, 0, pointX, bottom, mini);

                drawDateText(ca, value.getDay(), left, padding, pointX, bottom);
            }
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(chart_color);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);

        // A single point has no line to draw, only its dot.
        if (count > 1) {
            ca.drawPath(chart, paint);
        }

        // Dots with a 5px radius are drawn only for 31 points or fewer.
        if (this.data.size() <= 31) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < this.data.size(); i++) {
                ChartData value = this.data.get(i);
                float pointY = (float) ((bottom - 1) - (value.getValueOfChart() - offset + this.padding) * scalar);
                float pointX = left + i * dayOffset;
                ca.drawCircle(pointX, pointY, 5, paint);
            }
        }
    }

    private void determineIfOneYearPeriod() {
        // Lists of two points or fewer count as one year; longer ones compare the years of the
        // first and last day.
        if (this.data.size() > 2) {
            Day mDay = (this.data.get(0)).getDay();
            Day lDay = (this.data.get(this.data.size() - 1)).getDay();
            if (mDay.getYear() != lDay.getYear()) {
                oneYearPeriod = false;
            } else {
                oneYearPeriod = true;
            }

        } else {
            oneYearPeriod = true;
        }
    }

    @Override
    public void onDraw(Canvas ca) {
        super.onDraw(ca);
        float w = this.getWidth();
        float h = this.getHeight();

        // The left margin is a fifteenth of the width: at 400px, left is about 27.7, pad 41.5 and
        // the right edge about 386.2.
        float left = w / 15 + 1;
        float halfPad = left / 2;
        float pad = left + halfPad;
        float right = w - halfPad;
        // Without zoom-to-fit the axis starts from 0 instead of the smallest value.
        if (this.zoomToFit) {
            configAxises(minimum, maximum);
        } else {
            configAxises(0, maximum);
        }
        // The axes are drawn even without data, using the all-zero case of configAxises.
        drawAxis(ca, left, pad, right, h);
        if (this.data == null)
            return;
        drawChart(ca, left, pad, right, h);
    }
}
