/*
 * Draws a daily macronutrient chart as four filled area series (alcohol, fat, carbs, protein) over
 * a gridded y axis, with date callouts below the x axis. setData stores the points and derives
 * count, maximum and minimum. Each onDraw turns those into axis steps with configAxises, draws the
 * axes and grid with drawAxis and, once data is set, draws areas, labels and dots with drawChart.
 * drawAxis and drawChart read the same base, divider, maximum and offset, so plotted points line
 * up with the grid lines. The areas are painted one after another, so a later series covers an
 * earlier one where they overlap.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.model.CaloriesConsumed;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.util.List;

/**
 * Macros Chart.
 *
 */
public class MacrosChart extends View {

	/**
	 * The series colors are static, so they are shared by every instance and hold whatever the
	 * most recently constructed chart assigned.
	 */
	private static int fatColor;
	private static int carbsColor;
	private static int proteinColor;
	private static int alcoholColor = Color.parseColor("#EEEE44");
	private static int dateBgColor = Color.parseColor("#dddddd");

	/**
	 * Points in x order, left to right; null until setData is called, and while null onDraw draws
	 * only the axes.
	 */
	private List<CaloriesConsumed> data;

	/**
	 * Number of grid steps on the y axis, set by divide and possibly raised by one in
	 * configAxises.
	 */
	double divider = 0.0d;
	/**
	 * Value covered by one grid step, so divider * base is the top grid value.
	 */
	double base = 0.0d;
	double maximum = 0.0d;
	double minimum = 0.0d;
	/**
	 * Value that sits on the x axis; 0 for non-negative data, otherwise the data minimum, which is
	 * subtracted before scaling.
	 */
	double offset = 0.0d;
	/**
	 * Number of points; the default of 10 applies only until setData runs.
	 */
	double count = 10d;
	/**
	 * Number of interior date labels to aim for; drawChart spreads the labels over countDisplayed
	 * + 1 gaps.
	 */
	double countDisplayed = 4d;

	/**
	 * Set by determineIfOneYearPeriod; when true, date callouts show the month only and use a text
	 * size 1.5 times larger.
	 */
	boolean oneYearPeriod = false;

	public MacrosChart(Context context, AttributeSet set) {
		super(context, set);
		setFocusable(true);

		// The layout editor gets no colors because the static query check is skipped there.
		if (isInEditMode()) {
			return;
		}
		
		// Chooses one of two color sets for fat, carbs and protein according to the static query
		// check.
		if (!FenrovoQuery.isMercolaUser()) {
			fatColor = Color.parseColor("#EE8176");
			carbsColor = Color.parseColor("#3DB3E2");
	        proteinColor = Color.parseColor("#68D387");
		} else {
			fatColor = Color.parseColor("#29AF62");
			carbsColor = Color.parseColor("#EE393C");
	        proteinColor = Color.parseColor("#319CE9");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is always three quarters of the offered width, and the height spec is ignored; a
		// width of 800 gives a height of 600.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (width * 0.75f);
		setMeasuredDimension(width, height);
	}

	public void setData(List<CaloriesConsumed> data) {
		this.data = data;
		// count, maximum and minimum are cached here, so a list changed later without another
		// setData call draws with stale scaling.
		count = (data == null) ? 0 : data.size();
		maximum = (data == null) ? 0 : maximumValue();
		minimum = (data == null) ? 0 : minimumValue();
		invalidate();
	}
	
	/**
	 * Scans only the alcohol value of each point. The result never drops below 0, so all-negative
	 * data gives 0.
	 */
	private double maximumValue() {
		double max = 0d;
		for (int i = 0; i < data.size(); i ++) {
			CaloriesConsumed point = this.data.get(i);
			double value = point.getAlcoholOfChart();
			if (max < value) max = value;
		}
		return max;
	}
	
	/**
	 * Takes the smallest of all four series values. The result is capped at 0, so it is never
	 * positive, and an empty list returns 0.
	 */
	private double minimumValue() {
		double min = Double.MAX_VALUE;
		for (int i = 0; i < data.size(); i ++) {
			CaloriesConsumed point = this.data.get(i);
			double value = point.getProteinOfChart();
			if (min > value) min = value;
			value = point.getCarbsOfChart();
			if (min > value) min = value;
			value = point.getFatOfChart();
			if (min > value) min = value;
			value = point.getAlcoholOfChart();
			if (min > value) min = value;
		}
		if (min > 0) min = 0;
		return min;
	}

	/**
	 * Chooses the grid step from the data range. Example: max 37 with min 0 goes through
	 * divide(37) and gives base 5 and divider 7, so the top grid line is at 35. It then counts
	 * points whose alcohol value is at or below that top line; if more points lie above it, one
	 * extra step is added.
	 */
	void configAxises(double min, double max) {
		maximum = max;
		// The first branch is for data that starts at zero; negative data instead shifts the axis
		// by min and divides the full span max - min.
		if (min >= 0 && max > min) {
			offset = 0;
			divide(max);
		} else {
			offset = min;
			divide(max - min);
		}
		if (data != null) {
			double level = divider * base;
			int below = 0;
			int above = 0;
			for (CaloriesConsumed ccd : data) {
				if (ccd.getAlcoholOfChart() <= level) {
					++ below;
				} else {
					++ above;
				}
			}
			if (below < above) {
				++ divider;
			}
		}
	}

	/**
	 * Splits max into divider steps of size base. Example: max 37 gives base 10, divider 3 and r
	 * 7. Because the divider is 3, base halves to 5 and divider doubles to 6, then (int)(7 / 5) =
	 * 1 adds one step, for divider 7. Max 850 gives base 100, divider 8 and r 50, which adds
	 * nothing, so the result is 8.
	 */
	void divide(double max) {
		base = Math.pow(10, (int) Math.floor(Math.log10(max)));
		divider = Math.floor(max / base);
		// The remainder is taken against the coarse base, before the refinement below, but it is
		// counted in steps of the refined base.
		double r = max - divider * base;

		// Small dividers get a finer step so the axis still has enough marks.
		if (divider == 1d) {
			base = base / 5d;
			divider = 5d;
		} else if ((divider == 2d) || (divider == 4d) || (divider == 3d)) {
			base = base / 2d;
			divider = divider * 2d;
		}

		int m = (int) (r / base);
		divider += m;
	}

	/**
	 * draw axis for macros chart
	 * 
	 * @param canvas
	 *            target canvas
	 * @param leftM
	 *            left margin for y axis
	 * @param bottomM
	 *            bottom margin for x axis
	 * @param rightX
	 *            right end of x axis
	 * @param getHeight
	 *            view height
	 */
	private void drawAxis(Canvas canvas, float leftM, float bottomM,
			float rightX, float getHeight) {
		// Half the bottom margin is kept free at the top of the plot, so the highest grid label is
		// not clipped.
		float dTextSize = bottomM / 2f;

		// axis
		Paint ap = new Paint();
		ap.setColor(Color.parseColor("#999999"));
		ap.setStrokeWidth(2f);
		ap.setAntiAlias(true);

		// axis-y
		canvas.drawLine(leftM, 0f, leftM, getHeight - bottomM, ap);
		// axis-x
		canvas.drawLine(leftM - 1f, getHeight - bottomM, rightX, getHeight
				- bottomM, ap);

		// grid lines
		Paint p = new Paint();
		p.setColor(Color.parseColor("#AAAAAA"));
		p.setStrokeWidth(1f);
		p.setAntiAlias(true);

		// Draws one grid line and one label per step, from the baseline (i = 0) up to divider
		// steps.
		for (int i = 0; i <= divider; i++) {
			float y = 0;
			if (maximum > 0) {
				// Pixels per value unit are normally plot height / maximum, so the data maximum
				// reaches the top.
				y = (float) ((getHeight - bottomM - dTextSize) / maximum * (i) * base);
			}
			// When the top grid value exceeds the data maximum, it is scaled to the top instead,
			// so the last grid line stays inside the plot; drawChart applies the same rule for
			// intervalY.
			if (divider * base > maximum && divider * base > 0) {
				y = (float) ((getHeight - bottomM - dTextSize) / (divider * base) * (i)
						* base);
			}

			// scale line
			if (i > 0)
				canvas.drawLine(leftM, getHeight - bottomM - y, rightX, getHeight - bottomM - y,
						p);

			// Labels add offset so a shifted axis shows real values; steps of at least 1 are
			// printed as integers, and finer steps as floats.
			if (base >= 1f) {
				drawText(canvas, String.valueOf((int) (i * base + offset)), leftM,
						leftM - leftM / 10f, getHeight - bottomM - y);
			} else {
				drawText(canvas, String.valueOf((float) (i * base + offset)), leftM,
						leftM - leftM / 10f, getHeight - bottomM - y);
			}
		}
	}

	private void drawText(Canvas canvas, String text, float leftM, float x,
			float y) {
		// Text size follows the left margin, so labels grow with the view width; tablets use a
		// slightly smaller ratio.
		float tSize = leftM * (Crondroid.isTablet(getContext()) ? 0.22f : 0.25f);

		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(tSize);
		p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		p.setTextAlign(Paint.Align.RIGHT);
		p.setAntiAlias(true);

		Rect r = new Rect();
		p.getTextBounds(text, 0, text.length(), r);
		// The text is right-aligned at x, just left of the y axis. Subtracting (descent + ascent)
		// / 2 centers the glyphs vertically on the grid line.
		canvas.drawText(text, x + getPaddingLeft() + 1f, y - 1f - (p.descent() + p.ascent()) / 2f, p);
	}

	private void drawDateTextWithRotation(Canvas canvas, Day day, float leftM, float x, float y) {
		float tSize = leftM * (Crondroid.isTablet(getContext()) ? 0.22f : 0.25f);

		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(tSize);
		p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		p.setTextAlign(Paint.Align.RIGHT);
		p.setAntiAlias(true);

		Rect r = new Rect();
		String text = DateFormat.getMediumDateFormat(getContext()).format(day.getTime());
		p.getTextBounds(text, 0, text.length(), r);

		canvas.save();
		// Rotates the canvas -50 degrees about the text's lower-right anchor, so the date slants
		// upward to the left; save and restore keep the rotation from reaching later drawing.
		canvas.rotate(-50, x, r.height() + y);
		canvas.drawText(text, x, y + r.height(), p);
		canvas.restore();
	}
	
	/**
	 * Draws the first date as a callout whose pointer apex touches the x axis at x. The box sits a
	 * quarter of its width left of x and three quarters right, so it does not extend far left of
	 * the y axis.
	 */
	private void drawDateTextOnStart(Canvas canvas, Day day, float leftM, float bottomM, float x, float y) {
		Paint p = new Paint();
		Rect r = new Rect();
		String text = getDateText(day);
		setPaintAttribs(p, leftM, r, text);
		
		// Callout size follows the left margin. For a 1080 px wide phone view, leftM is 73, so
		// rectWidth is about 120, rectHeight 60, triangleH 20 and the corner radius tailD 12.
		float rectWidth = leftM * (Crondroid.isTablet(getContext()) ? 1.5f : 1.65f);
		float rectHeight = 0.5f * rectWidth;
		float triangleH = rectHeight / 3f;
		float tailD = 0.2f * rectHeight;

        Path path = new Path();
        float x1 = x + 1;
        // The outline starts at the pointer apex and runs counter-clockwise: down to the pointer's
        // left foot, along the top edge, then around four rounded corners (each arcTo sweeps -90
        // degrees) and back to the right foot.
        path.moveTo(x1, y);
        path.lineTo(x1 - triangleH / 2f, y + triangleH);
        path.lineTo(x1 - rectWidth / 4f + tailD, y + triangleH);
        path.arcTo(new RectF(x1 - rectWidth / 4f, y + triangleH,
                x1 - rectWidth / 4f + tailD * 2f, y + triangleH + tailD * 2f),
                270, -90);
        path.lineTo(x1 - rectWidth / 4f, y + triangleH + rectHeight - tailD);
        path.arcTo(new RectF(x1 - rectWidth / 4f,
                y + triangleH + rectHeight - tailD * 2f,
                x1 - rectWidth / 4f + tailD * 2, y + triangleH + rectHeight),
                180, -90);
        path.lineTo(x1 + rectWidth * 3f / 4f - tailD, y + triangleH + rectHeight);
        path.arcTo(new RectF(x1 + rectWidth * 3f / 4f - tailD * 2f,
                y + triangleH + rectHeight - tailD * 2f,
                x1 + rectWidth * 3f / 4f, y + triangleH + rectHeight),
                90, -90);
        path.lineTo(x1 + rectWidth * 3f / 4f, y + triangleH + tailD);
        path.arcTo(new RectF(x1 + rectWidth * 3f / 4f - tailD * 2f, y + triangleH,
                x1 + rectWidth * 3f / 4f, y + triangleH + tailD * 2f),
                0, -90);
        path.lineTo(x1 + triangleH / 2f, y + triangleH);
        path.close();

        // Fills the box with a light vertical gradient, then strokes the same path in dateBgColor
        // to outline it.
        Shader shader = new LinearGradient(x1, y + triangleH + 1, x1,
        		y + triangleH + rectHeight - 1, Color.parseColor("#FFFFFF"),
                Color.parseColor("#F5F5F5"), Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);

        Paint paint2 = new Paint();
        paint2.setColor(dateBgColor);
        paint2.setStyle(Style.STROKE);
        paint2.setStrokeWidth(1f);
        paint2.setAntiAlias(true);
        canvas.drawPath(path, paint2);

		// x1 + rectWidth / 4 is the horizontal center of the off-center box, which matches the
		// center text alignment set by setPaintAttribs; 0.4 of the text height drops the baseline
		// so the glyphs sit about midway down the box.
		canvas.drawText(text, x1 + rectWidth / 4f, y + rectHeight / 2f +
				triangleH + r.height() * 0.4f, p);
	}
	
	/**
	 * Mirror of drawDateTextOnStart for the last point: the box lies three quarters left of x and
	 * one quarter right, so it stays inside the right edge of the view.
	 */
	private void drawDateTextOnEnd(Canvas canvas, Day day, float leftM, float bottomM, float x, float y) {
		Paint p = new Paint();
		Rect r = new Rect();
		String text = getDateText(day);
		setPaintAttribs(p, leftM, r, text);
		
		float rectWidth = leftM * (Crondroid.isTablet(getContext()) ? 1.5f : 1.65f);
		float rectHeight = 0.5f * rectWidth;
		float triangleH = rectHeight / 3f;
		float tailD = 0.2f * rectHeight;
		float x1 = x - 1;
		
        Path path = new Path();
        path.moveTo(x1, y);
        path.lineTo(x1 - triangleH / 2f, y + triangleH);
        path.lineTo(x1 - rectWidth / 4f + tailD, y + triangleH);
        path.arcTo(new RectF(x1 - rectWidth * 3f / 4f, y + triangleH,
                x1 - rectWidth * 3f / 4f + tailD * 2f, y + triangleH + tailD * 2f),
                270, -90);
        path.lineTo(x1 - rectWidth * 3f / 4f, y + triangleH + rectHeight - tailD);
        path.arcTo(new RectF(x1 - rectWidth * 3f / 4f,
                y + triangleH + rectHeight - tailD * 2f,
                x1 - rectWidth * 3f / 4f + tailD * 2, y + triangleH + rectHeight),
                180, -90);
        path.lineTo(x1 + rectWidth / 4f - tailD, y + triangleH + rectHeight);
        path.arcTo(new RectF(x1 + rectWidth / 4f - tailD * 2f,
                y + triangleH + rectHeight - tailD * 2f,
                x1 + rectWidth / 4f, y + triangleH + rectHeight),
                90, -90);
        path.lineTo(x1 + rectWidth / 4f, y + triangleH + tailD);
        path.arcTo(new RectF(x1 + rectWidth / 4f - tailD * 2f, y + triangleH,
                x1 + rectWidth / 4f, y + triangleH + tailD * 2f),
                0, -90);
        path.lineTo(x1 + triangleH / 2f, y + triangleH);
        path.close();

        Shader shader = new LinearGradient(x1, y + triangleH + 1, x1,
        		y + triangleH + rectHeight - 1, Color.parseColor("#FFFFFF"),
                Color.parseColor("#F5F5F5"), Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        canvas.drawPath(path, paint);

        Paint paint2 = new Paint();
        paint2.setColor(dateBgColor);
        paint2.setStyle(Style.STROKE);
        paint2.setStrokeWidth(1f);
        paint2.setAntiAlias(true);
        canvas.drawPath(path, paint2);

		canvas.drawText(text, x1 - rectWidth / 4f, y + rectHeight / 2f +
				triangleH + r.height() * 0.4f, p);
	}
	
	/**
	 * Draws a callout centered on x for the labels between the first and last points.
	 */
	private void drawDateText(Canvas canvas, Day day, float leftM, float bottomM, float x, float y) {
		Paint p = new Paint();
		Rect r = new Rect();
		String text = getDateText(day);
		setPaintAttribs(p, leftM, r, text);
		
		float rectWidth = leftM * (Crondroid.isTablet(getContext()) ? 1.5f : 1.65f);
		float rectHeight = 0.5f * rectWidth;
		float triangleH = rectHeight / 3f;
		float tailD = 0.2f * rectHeight;

        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x - triangleH / 2f, y + triangleH);
        path.lineTo(x - rectWidth / 2f + tailD, y + triangleH);
        path.arcTo(new RectF(x - rectWidth / 2f, y + triangleH,
                x - rectWidth / 2 + tailD * 2, y + triangleH + tailD * 2),
                270, -90);
        path.lineTo(x - rectWidth / 2f, y + triangleH + rectHeight - tailD);
        path.arcTo(new RectF(x - rectWidth / 2f,
                y + triangleH + rectHeight - tailD * 2,
                x - rectWidth / 2f + tailD * 2, y + triangleH + rectHeight),
                180, -90);
        path.lineTo(x + rectWidth / 2f - tailD, y + triangleH + rectHeight);
        path.arcTo(new RectF(x + rectWidth / 2f - tailD * 2,
                y + triangleH + rectHeight - tailD * 2,
                x + rectWidth / 2f, y + triangleH + rectHeight),
                90, -90);
        path.lineTo(x + rectWidth / 2f, y + triangleH + tailD);
        path.arcTo(new RectF(x + rectWidth / 2f - tailD * 2, y + triangleH,
                x + rectWidth / 2f, y + triangleH + tailD * 2),
                0, -90);
        path.lineTo(x + triangleH / 2f, y + triangleH);
        path.close();

        Shader shader = new LinearGradient(x, y + triangleH + 1, x,
        		y + triangleH + rectHeight - 1, Color.parseColor("#FFFFFF"),
                Color.parseColor("#F5F5F5"), Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);

        Paint paint2 = new Paint();
        paint2.setColor(dateBgColor);
        paint2.setStyle(Style.STROKE);
        paint2.setStrokeWidth(1f);
        paint2.setAntiAlias(true);
        canvas.drawPath(path, paint2);

		canvas.drawText(text, x, y + rectHeight / 2f +
				triangleH + r.height() * 0.4f, p);
	}
	
	/**
	 * Shared setup for the callouts: center-aligned black text, 1.5 times larger when only months
	 * are shown. The measured text bounds are written into r, which the callers use for vertical
	 * placement.
	 */
	private void setPaintAttribs(Paint p, float leftM, Rect r, String text) {
		float tSize;
		if (oneYearPeriod) {
			tSize = leftM * (Crondroid.isTablet(getContext()) ? 0.33f : 0.375f);
		} else {
			tSize = leftM * (Crondroid.isTablet(getContext()) ? 0.22f : 0.25f);
		}

		p.setColor(Color.BLACK);
		p.setTextSize(tSize);
		p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		p.setTextAlign(Paint.Align.CENTER);
		p.setAntiAlias(true);

		p.getTextBounds(text, 0, text.length(), r);
	}
	
	/**
	 * Returns the month only when all points fall in one calendar year, and a medium-length local
	 * date otherwise.
	 */
	private String getDateText(Day day) {
		if (!oneYearPeriod) {
			return DateFormat.getMediumDateFormat(getContext()).format(day.getTime());
		} else {
			return Utils.monthOnlyFormat.format(day.getTime());
		}
	}

	/**
	 * draw the macros chart
	 * 
	 * @param canvas
	 *            target canvas
	 * @param leftM
	 *            left margin for y axis
	 * @param bottomM
	 *            bottom margin for x axis
	 * @param rightX
	 *            right end of x axis
	 * @param getHeight
	 *            view height
	 */
	private void drawChart(Canvas canvas, float leftM, float bottomM,
			float rightX, float getHeight) {
		// Uses the same top reserve as drawAxis, so the vertical scaling matches the grid.
		float dTextSize = bottomM / 2f;

		// horizontal step between data points
		float intervalX = 0;

		Path protein, carbs, fat, alcohol;
		protein = new Path();
		carbs = new Path();
		fat = new Path();
		alcohol = new Path();

		// Each series path starts at the right end of the baseline and runs to the left end; the
		// data points are added left to right, and close() returns to the start, which makes a
		// filled area under the line.
		protein.moveTo(rightX, getHeight - bottomM - 1f);
		protein.lineTo(leftM, getHeight - bottomM - 1f);
		float proteinY;

		carbs.moveTo(rightX, getHeight - bottomM - 1f);
		carbs.lineTo(leftM, getHeight - bottomM - 1f);
		float carbsY;

		fat.moveTo(rightX, getHeight - bottomM - 1f);
		fat.lineTo(leftM, getHeight - bottomM - 1f);
		float fatY;

		alcohol.moveTo(rightX, getHeight - bottomM - 1f);
		alcohol.lineTo(leftM, getHeight - bottomM - 1f);
		float alcoholY;

		Paint p = new Paint();
		float intervalY;
        p.setColor(Color.parseColor("#AAAAAA"));
        p.setStrokeWidth(1f);
        p.setAntiAlias(true);

		// With a single point this divides by zero, giving an infinite step, which is reset to 0
		// below so the point sits on the y axis.
		intervalX = (float) ((rightX - leftM) / (count - 1f));
		if (maximum > 0) {
			intervalY = (float) ((getHeight - bottomM - dTextSize)
					/ (maximum));
		} else {
			intervalY = 0;
		}

		// Chooses the larger of the data maximum and the top grid value as the top of the plot, as
		// drawAxis does.
		if (divider * base > maximum && divider * base > 0) {
			intervalY = (float) ((getHeight - bottomM - dTextSize)
					/ (divider * base));
		}

		if (count == 1) {
			intervalX = 0;
		}
		// pick a label step so that the remainder before the last point is smaller than the step
		int middle = (data.size() - 1)/((int) countDisplayed + 1);
		int startX = (data.size() - 1) - ((int)countDisplayed + 1) * middle;
		while (startX >= middle) {
			middle++;
			startX = (data.size() - 1) - ((int)countDisplayed + 1) * middle;
		}
		int currentXSteps;
		try {
			// For an empty list middle is 0, so this division throws, and the catch falls back to
			// 0 steps.
			currentXSteps = (data.size() - 1)/middle;
		} catch (ArithmeticException e) {
			e.printStackTrace();
			currentXSteps = 0;
		}

		// This must run before the labels are drawn, because getDateText and setPaintAttribs read
		// oneYearPeriod.
		determineIfOneYearPeriod();

		for (int i = 0; i < data.size(); i++) {
			CaloriesConsumed ccData = this.data.get(i);
			
			float x = i == 0 ? leftM : leftM + i * intervalX;

			if (i == 0) {
				canvas.drawLine(x, 0, x, getHeight - bottomM, p);
				drawDateTextOnStart(canvas, ccData.getDay(), leftM, bottomM, x,
						getHeight - bottomM);
			} else if ( i == data.size() - 1) {
				canvas.drawLine(x, 0, x, getHeight - bottomM, p);
				drawDateTextOnEnd(canvas, ccData.getDay(), leftM, bottomM, x,
						getHeight - bottomM);
			} else if (middle != 0 && i % middle == 0 && i != middle*currentXSteps) {
				canvas.drawLine(x, 0, x, getHeight - bottomM, p);
				drawDateText(canvas, ccData.getDay(), leftM, bottomM, x,
						getHeight - bottomM);
			} else if (middle == 0) {
				canvas.drawLine(x, 0, x, getHeight - bottomM, p);
				drawDateText(canvas, ccData.getDay(), leftM, bottomM, x,
						getHeight - bottomM);
			}

			// Converts a value to a screen y: subtract the axis offset, scale by pixels per unit,
			// and measure up from one pixel above the x axis.
			proteinY = (float) ((getHeight - bottomM - 1f)
					- ((ccData.getProteinOfChart() - offset) * intervalY));
			carbsY = (float) ((getHeight - bottomM - 1f)
					- ((ccData.getCarbsOfChart() - offset) * intervalY));
			fatY = (float) ((getHeight - bottomM - 1f)
					- ((ccData.getFatOfChart() - offset) * intervalY));
			
			alcoholY = (float) ((getHeight - bottomM - 1f)
					- ((ccData.getAlcoholOfChart() - offset) * intervalY));

			alcohol.lineTo(x, alcoholY);
			fat.lineTo(x, fatY);
			carbs.lineTo(x, carbsY);
			protein.lineTo(x, proteinY);			
		}

		alcohol.close();
		fat.close();
		carbs.close();
		protein.close();

		Paint pAlcohol = new Paint();
		pAlcohol.setAntiAlias(true);
		pAlcohol.setColor(alcoholColor);
		pAlcohol.setStrokeWidth(1f);
		pAlcohol.setStyle(Style.FILL);

		Paint pFat = new Paint();
		pFat.setAntiAlias(true);
		pFat.setColor(fatColor);
		pFat.setStrokeWidth(1f);
		pFat.setStyle(Style.FILL);

		Paint pCarbs = new Paint();
		pCarbs.setAntiAlias(true);
		pCarbs.setColor(carbsColor);
		pCarbs.setStrokeWidth(1f);
		pCarbs.setStyle(Style.FILL);

		Paint pProtein = new Paint();
		pProtein.setAntiAlias(true);
		pProtein.setColor(proteinColor);
		pProtein.setStrokeWidth(1f);
		pProtein.setStyle(Style.FILL);

		// A single point would give a zero-width area, so the areas are drawn only for two or more
		// points. Alcohol goes first, and each later series is painted over it.
		if (count > 1) {
			canvas.drawPath(alcohol, pAlcohol);
			canvas.drawPath(fat, pFat);
			canvas.drawPath(carbs, pCarbs);
			canvas.drawPath(protein, pProtein);
		}
		
		// Point markers of radius 5 are drawn only for 15 points or fewer, where they do not run
		// together.
		if (data.size() <= 15) {
			for (int i = 0; i < data.size(); i++) {
				CaloriesConsumed ccData = this.data.get(i);
				
				float x = i * intervalX + leftM;

				alcoholY = (float) ((getHeight - bottomM - 1f)
						- ((ccData.getAlcoholOfChart() - offset) * intervalY));
				
				fatY = (float) ((getHeight - bottomM - 1f)
						- ((ccData.getFatOfChart() - offset) * intervalY));
				
				carbsY = (float) ((getHeight - bottomM - 1f)
						- ((ccData.getCarbsOfChart() - offset) * intervalY));
				
				proteinY = (float) ((getHeight - bottomM - 1f)
						- ((ccData.getProteinOfChart() - offset) * intervalY));
				
				pAlcohol.setColor(alcoholColor);
				canvas.drawCircle(x, alcoholY, 5, pAlcohol);
				pFat.setColor(fatColor);
				canvas.drawCircle(x, fatY, 5, pFat);
				pCarbs.setColor(carbsColor);
				canvas.drawCircle(x, carbsY, 5, pCarbs);
				pProtein.setColor(proteinColor);
				canvas.drawCircle(x, proteinY, 5, pProtein);
			}
		}

	}

	/**
	 * Sets oneYearPeriod to true when the first and last days share a calendar year, or when there
	 * are two points or fewer; only the first and last days are compared.
	 */
	private void determineIfOneYearPeriod() {
		if (data.size() > 2) {
			Day firstDay = data.get(0).getDay();
			Day lastDay = data.get(data.size() - 1).getDay();
			
			if (firstDay.getYear() != lastDay.getYear()) oneYearPeriod = false;
			else oneYearPeriod = true;
		} else {
			oneYearPeriod = true;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float getWidth = getWidth();
		float getHeight = getHeight();

		// axis left, bottom and right margin
		float leftM = getWidth / 15f + 1f;
		float bottomM = leftM / 2 + leftM;
		float rightX = getWidth - leftM / 2;

		// The axis steps are recomputed on every draw from the minimum and maximum cached by
		// setData.
		configAxises(minimum, maximum);

		drawAxis(canvas, leftM, bottomM, rightX, getHeight);

		if (data == null) {
			return;
		}

		drawChart(canvas, leftM, bottomM, rightX, getHeight);
	}

}
