/*
 * Draws a rounded progress bar with a diagonal two-color gradient fill and a bold centered caption
 * for one target amount. The target and amount setters rebuild the caption through resetText and
 * setText, which invalidates the view; the color setters invalidate directly. onDraw paints a grey
 * outline and a lighter inner track, then the gradient fill sized by getPercentage, with the text
 * on top.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovo.android.model.Target;

public class TargetBar extends View {

    private String text = "Untitled Text";
    /**
     * Gradient start and end colors; setColor and setColors replace both.
     */
    private int bgcolor1 = Color.GREEN;
    private int bgcolor2 = Color.YELLOW;
    private int bordercol = Color.GRAY;
    private double amount;
    private Target target;
    private String name;
	private String units;
	private Double kcal;
    
    public TargetBar(Context context, AttributeSet attrs) {
        super(context, attrs); 
        setFocusable(true);
       
    }
    
    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBar(canvas);
        drawText(canvas);
    }
    
    public int getEffectiveWidth() {
    	return getWidth() - (getPaddingLeft() + getPaddingRight());
    }
    
    public int getEffectiveHeight(){
    	return getHeight() - (getPaddingTop() + getPaddingBottom());
    }
    
    private void drawBar(Canvas canvas){
    	Paint border = new Paint();
        border.setAntiAlias(true);
        
        RectF maxBorder = new RectF(getPaddingLeft(), getPaddingTop(), getWidth(),getHeight());
        border.setColor(bordercol);
        // The outer rounded rect in the border color is covered by a lighter one inset by 2 px,
        // which leaves a 2 px outline.
        canvas.drawRoundRect(maxBorder, 5, 5, border);
        maxBorder.inset(2, 2);
        border.setColor(Color.rgb(204, 204, 204));
        canvas.drawRoundRect(maxBorder, 5, 5, border);
        
        // The gradient spans the whole view diagonally rather than just the fill, so a short fill
        // shows mostly the start color.
        border.setShader(new LinearGradient(0, 0, getWidth(), getHeight(), bgcolor1, bgcolor2, Shader.TileMode.CLAMP));
        
        // A fraction of 0.5 fills half the view width. Math.min stops the fill at the full width,
        // and the 2 px inset keeps it inside the outline.
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), Math.min(getWidth()*getPercentage(), getWidth()),getHeight());
        rect.inset(2, 2);
        canvas.drawRoundRect(rect, 5, 5, border);
    }
    
    /**
     * With no target, the raw amount is used as the fraction, so an amount of 1 or more already
     * fills the bar. A zero minimum gives 100 for any positive amount; otherwise the amount is
     * divided by the minimum, so 45 / 60 gives 0.75. With only a maximum set, the raw amount is
     * returned.
     */
    private float getPercentage(){
    	if(target == null) return (float) amount;
    	if(target.getMin() != null && target.getMin() == 0) {
    		return amount > 0 ? 100 : 0;
    	}
    	return (float) (target.getMin() != null ? amount / target.getMin() : amount);
    }
    
    private void drawText(Canvas canvas){
    	Paint textPaint = new Paint();
    	textPaint.setColor(Color.BLACK);
    	textPaint.setShadowLayer(3, 0, 0, Color.GRAY);
    	// Text height is 55% of the view height, in bold.
    	textPaint.setTextSize((this.getHeight() * .55f));
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setAntiAlias(true);
        
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
    	float x = getPaddingLeft() + (getEffectiveWidth() - textPaint.measureText(text)) / 2f;
    	// Places the baseline so the text block is centered vertically inside the padding; ascent
    	// is negative, so subtracting it moves the baseline down.
    	float y = getPaddingTop() + ((getEffectiveHeight() - (bounds.height() + textPaint.descent())) / 2f) - textPaint.ascent();
    	canvas.drawText(text, x, y, textPaint);
    }
    
    public String getText() {
        return this.text;
    }
    
    public void setText(String text) {
        this.text = text;
        invalidate();
    }
    
    /**
     * The second gradient color is the first at half intensity per channel, so (200, 100, 50)
     * pairs with (100, 50, 25).
     */
    public void setColor(int r, int g, int b) {
    	this.bgcolor1 = Color.rgb(r, g, b);
    	this.bgcolor2 = Color.rgb(Math.round(r*0.5f),Math.round(g*0.5f),Math.round(b*0.5f));
        invalidate();
    }
    
    public void setColors(int col1, int col2) {
    	this.bgcolor1 = col1;
    	this.bgcolor2 = col2;
    	invalidate();
    }
    
    public void setTarget(Target target){
    	this.target = target;
    	resetText();
    }
    
    public void setAmount(double amount){
    	this.amount = amount;
    	resetText();
    }
    
    public void setAmount(double amount, Double kcal){
    	this.amount = amount;
    	this.kcal = kcal;
    	resetText();
    }
    
	/**
	 * Rounds amounts above 999 to whole numbers and others to one decimal, so 1234.6 gives "1235"
	 * and 12.34 gives "12.3".
	 */
	private String formatAmount(double amount){
    	if(amount > 999){
    		return Integer.toString((int) Math.round(amount));
    	}
    	
		return Double.toString((double)Math.round(amount*10)/10);
   	}
    
    /**
     * With a minimum, the caption is "<name>: amount / min units (p%)". Here p is
     * round(amount*100/min), so 45 of 60 gives 75%, or 100 or 0 when the minimum is zero. A
     * non-null kcal appends ", N kcal".
     */
    private void resetText(){
    	if(target != null && target.getMin() != null){
	    	double p = 0;
	        if(target.getMin() != 0){
	        	p = (int) Math.round(amount*100/target.getMin());
	        } else {
	        	p = amount > 0 ? 100 : 0;
	        }
    		setText(getName() + ": " + formatAmount(amount) + " / " + formatAmount(target.getMin()) + " " + getUnit() + " (" + (int) Math.round(p) + "%)" + (kcal != null ? ", " + formatAmount(kcal) + " kcal" : ""));
		  	if(target.getMax() != null){
		    	double r=0;
	    		if(target.getMax() != 0) {
	    			r = Math.round(amount*100/target.getMin());
		    		r = (int)r;
	    		} else {
	    			r = amount > 0 ? 100 : 0;
	    		}
		    }
    	} else {
    		setText(getName() + ": " + formatAmount(amount) + " " + getUnit());
    	}
    }
    
    private String getUnit(){
    	return units;
    }
    
    private String getName(){
    	return name;
    }
    
    /**
     * Stored only; the caption uses it from the next setTarget or setAmount call.
     */
    public void setUnits(String units){
		this.units = units;
	}

	/**
	 * Shows just the name until setTarget or setAmount rebuilds the caption.
	 */
	public void setName(String name){
    	this.name = name;
    	this.setText(name);
    }
}
