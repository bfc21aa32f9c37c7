/*
 * A custom View that draws four shares (protein, carbs, lipids, alcohol) as a pie inside a framed
 * disc. setValues stores the values and calls invalidate. onDraw then draws a background disc, a
 * white ring, one slice per share sized by its part of the total, white divider lines at each
 * slice boundary and a white centre hole. When the total is not positive, a plain grey disc is
 * drawn instead. The slice colours are static, so setColor on one chart changes every chart at its
 * next redraw.
 */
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

public class TotalMacroPieChart extends View {

	/**
	 * Static fields shared by all instances and assigned only by setColor; until it runs they hold
	 * 0.
	 */
	private static int proteinCol;
	private static int carbCol;
	private static int lipidCol;
	private static int alcoholCol = Color.rgb(238, 238, 68);
	private static int emptyCol = Color.rgb(181, 181, 181);

	/**
	 * Degrees between slices. At 0 the slices fill the full 360.
	 */
	private static int gap = 0;

	private static int width = 15;

	/**
	 * Raw pixels, not dp. Used both to inset the pie inside the white ring and as the stroke width
	 * of the divider lines.
	 */
	private static int white_space = 3;

	/**
	 * Only the ratios matter, so any unit works as long as all four share it.
	 */
	private double protein = 0;
	private double carbs = 0;
	private double lipids = 0;
	private double alcohol = 0;

	private double proteinGrams = 0;
	private double carbGrams = 0 ;
	private double lipidGrams = 0;
	private double alcoholGrams = 0;

	private String text  = "Untitled Text";

	public TotalMacroPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		// In the layout editor's preview the constructor returns before setColor, so colours keep
		// their current static values.
		if (isInEditMode()) return;
		setColor(false);
	}

	public void setColor(boolean useDefaultPaletteColors) {
		// The default-palette flag matters only on this branch; the other branch always uses its
		// own fixed mapping.
		if (!FenrovoQuery.isMercolaUser()) {
            if (!useDefaultPaletteColors) {
                proteinCol = Color.rgb(104, 211, 135);
                carbCol = Color.rgb(61, 179, 226);
                lipidCol = Color.rgb(238, 129, 118);
            }else {
                carbCol = Color.rgb(49, 156, 233);
                lipidCol = Color.rgb(238, 57, 60);
                proteinCol = Color.rgb(41, 175, 98);
            }
		}else {
			proteinCol = Color.rgb(49, 156, 233);
			carbCol = Color.rgb(238, 57, 60);
			lipidCol = Color.rgb(41, 175, 98);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		ScreenHelper.dpToPx(getContext(), width);

		Paint paint = new Paint();

		paint.setAntiAlias(true);
        
        // d is the smaller side, so the oval is a centred square. For a 200×120 view, d = 120 and
        // the oval spans (40, 0) to (160, 120).
        int d = getWidth()>getHeight() ? getHeight() : getWidth();
		RectF oval = new RectF(getWidth() / 2 - d / 2, getHeight() / 2 - d
				/ 2, getWidth() / 2 + d / 2, getHeight() / 2 + d / 2);

        // The background colour follows the pressed state; the view is made focusable in the
        // constructor.
        if (isPressed()) {
            paint.setColor(getResources().getColor(R.color.bottom_bar_pressed_color));
        } else {
            paint.setColor(getResources().getColor(R.color.bottom_bar_color));
        }
        
		canvas.drawCircle(oval.centerX(), oval.centerY(), d/2, paint);
        
		// A 7dp inset; the white disc drawn next leaves a band of the background colour around it.
		oval.inset(ScreenHelper.dpToPx(getContext(), 7), ScreenHelper.dpToPx(getContext(), 7));

		paint.setColor(Color.WHITE);
		canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width()/2, paint);		
		
		oval.inset(white_space, white_space);
        
        float total = (float) (protein + carbs + lipids + alcohol);
		// The check avoids dividing by zero. A negative total also falls to the grey branch.
		if(total > 0) {
	        float sweepTotal = 360 - (gap * 4);
	        
	        paint.setColor(proteinCol);
			// Angle 0 is at three o'clock and arcs run clockwise. For 30/50/20/0, protein spans
			// 0–108°, carbs 108–288° and lipids 288–360°, and alcohol gets zero sweep.
			float start = 0;
			canvas.drawArc(oval, start, (float)(sweepTotal * (protein / total)), true,
					paint);

			start += (sweepTotal * (protein / total)) + gap;

			paint.setColor(carbCol);
			canvas.drawArc(oval, start, (float)(sweepTotal * (carbs / total)), true, paint);
			start += (float) ((sweepTotal * (carbs / total)) + gap);

			paint.setColor(lipidCol);
			canvas.drawArc(oval, start, (float)(sweepTotal * (lipids / total)), true,
					paint);
			start += (float)((sweepTotal * (lipids / total)) + gap);

			paint.setColor(alcoholCol);
			canvas.drawArc(oval, start, (float)(sweepTotal * (alcohol / total)), true,
					paint);

			// Boundaries are walked again so the dividers are drawn over all slices. Each line
			// reaches 1px past the radius to cover the slice edges.
			start = 0;

			start += (protein / total) * sweepTotal;
			start += gap;

			// protein carb divide
			paint.setStrokeWidth(white_space);
			paint.setColor(Color.WHITE);
			// Degrees are turned into radians. Screen y grows downward, so cos and sin give the
			// same clockwise direction drawArc uses.
			canvas.drawLine(oval.centerX(), oval.centerY(), oval.centerX() + (float) ((1 + oval.width()/2) * Math.cos(start/180f*Math.PI)), oval.centerY() + (float) ((1 + oval.width()/2) * Math.sin(start/180f*Math.PI)), paint);

			start += (float) ((carbs / total) * sweepTotal);
			start += gap;

			// carb lipid divide
			paint.setStrokeWidth(white_space);
			paint.setColor(Color.WHITE);
			canvas.drawLine(oval.centerX(), oval.centerY(), oval.centerX() + (float) ((1 + oval.width()/2) * Math.cos(start/180f*Math.PI)), oval.centerY() + (float) ((1 + oval.width()/2) * Math.sin(start/180f*Math.PI)), paint);

			start += (lipids / total) * sweepTotal;
			start += gap;

			// lipid alcohol divide
			paint.setStrokeWidth(white_space);
			paint.setColor(Color.WHITE);
			canvas.drawLine(oval.centerX(), oval.centerY(), oval.centerX() + (float) ((1 + oval.width()/2) * Math.cos(start/180f*Math.PI)), oval.centerY() + (float) ((1 + oval.width()/2) * Math.sin(start/180f*Math.PI)), paint);

			start += (alcohol / total) * sweepTotal;
			start += gap;

			// divide after alcohol
			paint.setStrokeWidth(white_space);
			paint.setColor(Color.WHITE);
			// With gap 0 this line ends at 360°, which is the boundary between alcohol and
			// protein.
			canvas.drawLine(oval.centerX(), oval.centerY(), oval.centerX() + (float) ((1 + oval.width()/2) * Math.cos(start/180f*Math.PI)), oval.centerY() + (float) ((1 + oval.width()/2) * Math.sin(start/180f*Math.PI)), paint);
			
			// A white disc one third of the pie's width is painted over the centre, turning the
			// pie into a ring.
			float dx = oval.width()/3;
			
			paint.setColor(Color.WHITE);
			canvas.drawCircle(oval.centerX(), oval.centerY(), dx/2, paint);
		}
		else {
			paint.setColor(emptyCol);
			// A full 360° sweep fills the whole oval, so the -90 start has no visible effect.
			canvas.drawArc(oval, -90, 360, true,
					paint);
			
			float dx = oval.width()/3;
			
			paint.setColor(Color.WHITE);
			canvas.drawCircle(oval.centerX(), oval.centerY(), dx/2, paint);
		}
	}

    public String getText(){
        return this.text;
    }
    public void setText(String t){
        this.text = t;
        invalidate();
    }

	/**
	 * Gram values are only stored and returned; the drawing uses just the four shares passed on to
	 * the other overload.
	 */
	public void setValues(double protein, double carbs, double lipids, double alcohol, double proteinGrams, double carbGrams, double lipidGrams, double alcoholGrams) {
		this.proteinGrams = proteinGrams;
		this.carbGrams = carbGrams;
		this.lipidGrams = lipidGrams;
		this.alcoholGrams = alcoholGrams;
        setValues(protein, carbs, lipids, alcohol);
	}
	
	public void setValues(double protein, double carbs, double lipids, double alcohol) {
		this.carbs = carbs;
		this.protein = protein;
		this.lipids = lipids;
		this.alcohol = alcohol;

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
