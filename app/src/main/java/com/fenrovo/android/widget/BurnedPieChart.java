/*
 * Draws a round chart of calories burned split into BMR, activity and exercise wedges. setValues
 * stores absolute values and invalidates; onDraw fits a square in the view, draws a background
 * disc whose color follows the pressed state, a white disc inside it, then the three wedges
 * clockwise from the 3 o'clock position, each sized by its share of the total. White separator
 * lines and a white centre hole are drawn over the wedges; with a zero total a gray full disc
 * replaces them.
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

public class BurnedPieChart extends View {
	
	/**
	 * white_space is both the pixel inset between the white disc and the wedges and the stroke
	 * width of the separator lines; gap is degrees left between wedges, so with 0 the wedges fill
	 * the full 360.
	 */
	private static int white_space = 3;
    private static int gap = 0;
    private static int width = 15;
    private String text;
	private int innerColor;
	
    private int exerciseColor = Color.rgb(231, 125, 29);
    private int activityColor = Color.rgb(6, 154, 153);
    private int BMRColor = Color.rgb(196, 70, 147);
    private static int emptyCol = Color.rgb(181, 181, 181);

    private double exercise;
    private double activity;
    private double bmr;
	
	public BurnedPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);

        text = "Untitled Text";
        
        // In the layout editor the constructor returns before reading attributes, so innerColor
        // keeps 0 there.
        if (isInEditMode()) { return ; }
        
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MacroPieChart, 0, 0);
        
        try { 
        	// Color comes from index 0 of the MacroPieChart styleable, defaulting to opaque white.
        	innerColor = a.getColor(0, 0xFFFFFFFF);
        	
        } finally { 
        	// Recycling in finally returns the TypedArray even if reading it throws.
        	a.recycle();
        }
	}
	
	@Override
	public void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    ScreenHelper.dpToPx(this.getContext(), width);

	    Paint p = new Paint();
	    p.setAntiAlias(true);
	    int radius;

	    // The chart uses the smaller side, e.g. a 200x120 view gives size 120 and, with integer
	    // division, rect (40, 0, 160, 120).
	    int size = this.getWidth() > this.getHeight() ? this.getHeight() : this.getWidth();

	    RectF rect = new RectF(this.getWidth() / 2 - size / 2, this.getHeight() / 2 - size / 2, this.getWidth() / 2 + size / 2, this.getHeight() / 2 + size / 2);

	    radius = size / 2;

	    p.setColor(isPressed() ? getResources().getColor(R.color.bottom_bar_pressed_color) : getResources().getColor(R.color.bottom_bar_color));
	    canvas.drawCircle(rect.centerX(), rect.centerY(), radius, p);

	    // A 7dp inset leaves a ring of the background color around the white disc.
	    rect.inset(ScreenHelper.dpToPx(this.getContext(), 7.0f), ScreenHelper.dpToPx(this.getContext(), 7.0f));

	    //  Inner Circle of diff color.
	    p.setColor(Color.WHITE);
	    canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, p);

	    rect.inset(white_space, white_space);

	    float total = (float) (activity + exercise + bmr);

        if (total > 0) {
            float startAngle = 0;
            float currentAngle;

            float currentSweepAngle;

            // Three gaps are taken out of the circle before the wedges share the rest.
            float totalAngle = 360 - (gap * 3);

            /********************** BMR *************************/
            p.setColor(BMRColor);
            // Sweeps are shares of totalAngle, e.g. bmr 1500, activity 300 and exercise 200 give a
            // total of 2000 and sweeps of 270, 54 and 36 degrees.
            currentSweepAngle = (float) (bmr / total * totalAngle);

            canvas.drawArc(rect, startAngle, currentSweepAngle, true, p);

            startAngle = startAngle + currentSweepAngle + gap;
    
            /********************** Activity ***********************/

            p.setColor(activityColor);
            currentSweepAngle = (float) (activity / total * totalAngle);

	    	canvas.drawArc(rect, startAngle, currentSweepAngle, true, p);

            startAngle = startAngle + currentSweepAngle + gap;
    
	    	/********************** Exercise ***********************/

            p.setColor(exerciseColor);
            currentSweepAngle = (float) (exercise / total * totalAngle);

	    	canvas.drawArc(rect, startAngle, currentSweepAngle, true, p);


            /********************* Adds White Lines ********************************************/

            currentAngle = (float) (bmr / total * totalAngle + gap);
            // Each line sits at the end angle of a wedge; in the example above the first lies at
            // 270 degrees, straight up since canvas y grows downward, and the last at 360, the
            // boundary back to BMR.
            double bmrLineCos = Math.cos(currentAngle / 180.0f * Math.PI);
            double bmrLineSin = Math.sin(currentAngle / 180.0f * Math.PI);
            p.setStrokeWidth(white_space);
            p.setColor(Color.WHITE);

            // Adding 1 pixel to the radius makes each line reach just past the wedge edge.
            canvas.drawLine(rect.centerX(), rect.centerY(), rect.centerX() + (float)(bmrLineCos * (rect.width() / 2f + 1f)),
                    rect.centerY() + (float)(bmrLineSin * (rect.width() / 2f + 1f)), p);

            currentAngle = (float) (currentAngle + activity / total * totalAngle + gap);
            double activityLineCos = Math.cos(currentAngle / 180.0f * Math.PI);
            double activityLineSin = Math.sin(currentAngle / 180.0f * Math.PI);
            p.setStrokeWidth(white_space);
            p.setColor(Color.WHITE);

            canvas.drawLine(rect.centerX(), rect.centerY(), rect.centerX() + (float)(activityLineCos * (rect.width() / 2f + 1f)),
                    rect.centerY() + (float)(activityLineSin * (rect.width() / 2f + 1f)), p);

            currentAngle = (float) (currentAngle + exercise / total * totalAngle + gap);
            double exerciseLineCos = Math.cos(currentAngle / 180.0f * Math.PI);
            double exerciseLineSin = Math.sin(currentAngle / 180.0f * Math.PI);
            p.setStrokeWidth(white_space);
            p.setColor(Color.WHITE);

            canvas.drawLine(rect.centerX(), rect.centerY(), rect.centerX() + (float)(exerciseLineCos * (rect.width() / 2f + 1f)),
                    rect.centerY() + (float)(exerciseLineSin * (rect.width() / 2f + 1f)), p);

            /*******************************************************************************************/
            
            float holeDiameter = rect.width() / 3;
            p.setColor(Color.WHITE);
            // The hole is a third of the pie width and is drawn last so it covers where the wedges
            // and lines meet.
            canvas.drawCircle(rect.centerX(), rect.centerY(), holeDiameter / 2, p);
        } else {
            p.setColor(emptyCol);
            // Starting at -90 with a 360 sweep fills the whole circle in gray.
            canvas.drawArc(rect, -90, 360, true, p);

            float holeDiameter = rect.width() / 3;
            p.setColor(Color.WHITE);
            canvas.drawCircle(rect.centerX(), rect.centerY(), holeDiameter / 2, p);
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
     * Arguments come in the order exercise, bmr, activity; Math.abs turns a negative input such as
     * -200 into a 200 wedge.
     */
    public void setValues(double exercise, double bmr, double activity) {
        this.exercise = Math.abs(exercise);
        this.bmr = Math.abs(bmr);
        this.activity = Math.abs(activity);
        this.invalidate();
    }

}
