package com.fenrovo.android.widget;

import android.content.Context;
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
 * Draws four macro amounts as a ring of slices separated by white lines, with a white hole in the
 * centre. Only the ratios between the amounts matter.
 */
public class MacroPieChartV2 extends View {
	/**
	 * The text to draw
	 */
	private String text = "Untitled Text";

	// macro colours
	private int carbCol;
	private int lipidCol;
	private int proteinCol;
	private int alcoholCol = Color.rgb(238, 238, 68);
	private int emptyCol = Color.rgb(181, 181, 181);

	private int gap = 0;
	private int width = 15;
	private int white_space = 3;

	/**
	 * The macro amounts
	 */
	private double protein = 0.0;

	/**
	 * The macro amounts
	 */
	private double carbs = 0.0;

	/**
	 * The macro amounts
	 */
	private double lipids = 0.0;

	/**
	 * The macro amounts
	 */
	private double alcohol = 0.0;

	/**
	 * The amount values in grams
	 */
	private double proteinGrams = 0.0;

	/**
	 * The amount values in grams
	 */
	private double carbGrams = 0.0;

	/**
	 * The amount values in grams
	 */
	private double lipidGrams = 0.0;

	/**
	 * The amount values in grams
	 */
	private double alcoholGrams = 0.0;

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public MacroPieChartV2(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Activate call to onDraw method
		setFocusable(true);
		// In the layout editor this returns before setColor, so the carb, lipid and protein
		// colours stay 0 and FenrovoQuery is not called.
		if (isInEditMode()) {
			return;
		}
		this.setColor();
	}

	/**
	 * Both branches use the same three colours but give them to different macros, depending on the
	 * FenrovoQuery user check.
	 */
	public void setColor() {
		if (!FenrovoQuery.isMercolaUser()) {
			carbCol = Color.rgb(49, 156, 233);
			lipidCol = Color.rgb(238, 57, 60);
			proteinCol = Color.rgb(41, 175, 98);
		} else {
			proteinCol = Color.rgb(49, 156, 233);
			carbCol = Color.rgb(238, 57, 60);
			lipidCol = Color.rgb(41, 175, 98);
		}
	}

	/**
	 * Called by the system to render the view whenever it is invalidated. This is where you do any drawing, using the {@code Canvas} as your drawing
	 * area.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		ScreenHelper.dpToPx(getContext(), width);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Calculate the outer bandings around the pie
		int diameter = getWidth();
		// This is a square with side equal to the view width, centred in the view. Integer halving
		// drops odd pixels: a width of 101 gives a 100 px square. A view shorter than it is wide
		// clips the circle.
		RectF arcBounds = new RectF(getWidth() / 2 - diameter / 2, getHeight() / 2 - diameter / 2, getWidth() / 2 + diameter / 2, getHeight() / 2
				+ diameter / 2);
		isPressed();
		paint.setColor(getResources().getColor(R.color.white));
		canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), diameter / 2, paint);
		// Leaves a 7 dp white band outside the slices on each side.
		arcBounds.inset(ScreenHelper.dpToPx(getContext(), 7.0f), ScreenHelper.dpToPx(getContext(), 7.0f));

		paint.setColor(Color.WHITE);
		canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2, paint);
		// white_space is in raw pixels, not dp.
		arcBounds.inset(white_space, white_space);

		float startAngle = 0.0f;

		float total = (float) (protein + carbs + lipids + alcohol);
		// A zero or negative sum draws the grey empty ring instead, which also avoids dividing by
		// zero.
		if (total > 0) {
			// Slices start at 3 o'clock and run clockwise. With gap 0 and amounts 1, 1, 2, 0, the
			// total is 4, so protein spans 0 to 90, carbs 90 to 180 and lipids 180 to 360.
			float remainingAngle = 360 - (gap * 4);
			// Calculate angles to fill
			float proteinAngle = (float) (protein / total * remainingAngle);
			paint.setColor(proteinCol);
			canvas.drawArc(arcBounds, 0, proteinAngle, true, paint);
			float carbsStartAngle = (float) (startAngle + (protein / total * remainingAngle + gap));
			float carbAngle = (float) (carbs / total * remainingAngle);
			paint.setColor(carbCol);
			canvas.drawArc(arcBounds, carbsStartAngle, carbAngle, true, paint);
			float lipidsStartAngle = (float) (carbsStartAngle + (carbs / total * remainingAngle + gap));
			float lipidAngle = (float) (lipids / total * remainingAngle);
			paint.setColor(lipidCol);
			canvas.drawArc(arcBounds, lipidsStartAngle, lipidAngle, true, paint);
			float alcoholStartAngle = (float) (lipidsStartAngle + (lipids / total * remainingAngle + gap));
			float alcoholAngle = (float) (alcohol / total * remainingAngle);
			paint.setColor(alcoholCol);
			canvas.drawArc(arcBounds, alcoholStartAngle, alcoholAngle, true, paint);

			// The separator angles repeat the slice start angles, so each white line sits on a
			// boundary. The radius is one pixel longer so the line reaches past the arc edge. With
			// gap 0, the last line lands on 360, the protein start.
			float edge1Angle = (float) (protein / total * remainingAngle + gap);
			double hypotenus1 = 1 + arcBounds.width() / 2;
			double x1 = Math.cos(edge1Angle / 180.0f * Math.PI) * hypotenus1;
			double y1 = Math.sin(edge1Angle / 180.0f * Math.PI) * hypotenus1;
			paint.setStrokeWidth(white_space);
			paint.setColor(Color.WHITE);
			canvas.drawLine(arcBounds.centerX(), arcBounds.centerY(), arcBounds.centerX() + (float) x1, arcBounds.centerY() + (float) y1, paint);

			float edge2Angle = (float) (edge1Angle + (carbs / total * remainingAngle + gap));
			double hypotenus2 = 1 + arcBounds.width() / 2;
			double x2 = Math.cos(edge2Angle / 180.0f * Math.PI) * hypotenus2;
			double y2 = Math.sin(edge2Angle / 180.0f * Math.PI) * hypotenus2;
			paint.setStrokeWidth(white_space);
			paint.setColor(Color.WHITE);
			canvas.drawLine(arcBounds.centerX(), arcBounds.centerY(), arcBounds.centerX() + (float) x2, arcBounds.centerY() + (float) y2, paint);

			float edge3Angle = (float) (edge2Angle + (lipids / total * remainingAngle + gap));
			double hypotenus3 = 1 + arcBounds.width() / 2;
			double x3 = Math.cos(edge3Angle / 180.0f * Math.PI) * hypotenus3;
			double y3 = Math.sin(edge3Angle / 180.0f * Math.PI) * hypotenus3;
			paint.setStrokeWidth(white_space);
			paint.setColor(Color.WHITE);
			canvas.drawLine(arcBounds.centerX(), arcBounds.centerY(), arcBounds.centerX() + (float) x3, arcBounds.centerY() + (float) y3, paint);

			float edge4Angle = (float) (edge3Angle + (alcohol / total * remainingAngle + gap));
			double hypotenus4 = 1 + arcBounds.width() / 2;
			double x4 = Math.cos(edge4Angle / 180.0f * Math.PI) * hypotenus4;
			double y4 = Math.sin(edge4Angle / 180.0f * Math.PI) * hypotenus4;
			paint.setStrokeWidth(white_space);
			paint.setColor(Color.WHITE);
			canvas.drawLine(arcBounds.centerX(), arcBounds.centerY(), arcBounds.centerX() + (float) x4, arcBounds.centerY() + (float) y4, paint);

			// The hole radius is a sixth of the slice width: 90 px gives 15 px.
			float radius = arcBounds.width() / 3;

			paint.setColor(Color.WHITE);
			canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), radius / 2, paint);
		} else {
			// A full 360-degree sweep, so the start angle does not change the result.
			float startAngle1 = -90.0f;

			paint.setColor(emptyCol);
			// Calculate angles to fill
			float macroAngle = 360.0f;
			canvas.drawArc(arcBounds, startAngle1, macroAngle, true, paint);

			float radius = arcBounds.width() / 3;

			paint.setColor(Color.WHITE);
			canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), radius / 2, paint);

		}
	}

	/**
	 * @return The text currently set on the chart
	 */

	public String getText() {
		return text;
	}

	/**
	 * Set the text to display on the label
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;

		// Force the views onDraw method to fire
		invalidate();
	}

	/**
	 * Sets the macro amounts along with their values in grams.
	 */
	public void setValues(double protein, double carbs, double lipids, double alcohol, double proteinGrams, double carbGrams, double lipidGrams, double alcoholGrams) {
		// Grams are kept only for the getters. onDraw uses just the four amounts.
		this.proteinGrams = proteinGrams;
		this.carbGrams = carbGrams;
		this.lipidGrams = lipidGrams;
		this.alcoholGrams = alcoholGrams;
		setValues(protein, carbs, lipids, alcohol);
	}

	/**
	 * Sets the macro amounts.
	 */
	public void setValues(double protein, double carbs, double lipids, double alcohol) {
		// Values are stored unchecked, and any values redraw the chart.
		this.carbs = carbs;
		this.protein = protein;
		this.lipids = lipids;
		this.alcohol = alcohol;

		// Force the views onDraw method to fire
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
