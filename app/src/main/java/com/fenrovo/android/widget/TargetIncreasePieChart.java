/*
 * Draws a ring chart: a slice in the target color starting at the top, a light grey slice for the
 * rest, and a disc in the styled inner color covering the middle. The share is a percent set
 * through setTargetValue, which triggers a redraw.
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

public class TargetIncreasePieChart extends View {

	private static int targetCol = Color.rgb(137, 107, 209); //RGB format
	private static int gap = 3;
	private static int width = 10;
    private String text = "Untitled Text";
    private int bordercol = Color.rgb(221, 221, 221);
    private double targets = 0;
    private int innerColor;
   
    public TargetIncreasePieChart(Context context, AttributeSet attrs) {
        super(context, attrs); 
        setFocusable(true);
        
        // In the layout editor the styled attribute is skipped, so innerColor stays 0, which is
        // fully transparent.
        if(this.isInEditMode()) return;
        
		//colors
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MacroPieChart, 0, 0);
        try {
            // Reads index 0 of the MacroPieChart styleable, falling back to white.
            innerColor = a.getColor(0, Color.WHITE);
        } finally {
            a.recycle();
        }
       
    }
    
    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        float wd = ScreenHelper.dpToPx(getContext(), width);

    	Paint border = new Paint();
        border.setAntiAlias(true);
        
        // The shorter side of the view becomes the chart diameter, centered in the view.
        int display = getWidth() > getHeight() ? getHeight() : getWidth();

        // The inner disc's diameter is the chart diameter less wd, so the visible ring is wd/2
        // thick, which is 5 dp with the default width.
        int size = (int) (display - wd);
        
        RectF oval = new RectF((getWidth()/2)-(display/2), (getHeight()/2)-(display/2), (getWidth()/2)+(display/2),(getHeight()/2)+(display/2));
    	
    	//Target background
        border.setStrokeWidth(wd);
        border.setColor(targetCol);
        // The sweep is 360*targets/100 clockwise from the top, so 25 gives a 90 degree slice; the
        // grey slice starts where it ends and covers the remainder.
        canvas.drawArc(oval, -90, (float) (360*(targets/100)), true, border);
      
        //Other Matter background
        border.setColor(bordercol);
        canvas.drawArc(oval, (float) (-90f+(360f*(targets/100))), (float) (360f*((100f-targets)/100f)), true, border);
       
        //background circle
        border.setColor(innerColor);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, size/2, border);
        
    }
    
    public String getText() {
        return this.text;
    }
    
    public void setText(String text) {
        this.text = text;
        invalidate();
    }
    
    /**
     * Takes a percent; the two slices split the full circle for values from 0 to 100.
     */
    public void setTargetValue(double value) {
    	this.targets = value;
    	
        invalidate();
    }

}
