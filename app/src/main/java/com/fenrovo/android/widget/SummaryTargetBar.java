/*
 * Draws a horizontal progress bar for one target, with a centered caption over it. Callers supply
 * a name, units, a Target and an amount. Each setter that affects the caption rebuilds it through
 * resetText and setText, and setText invalidates the view. onDraw then paints a grey base, a
 * colored fill whose width comes from getPercentage, a nine-patch overlay and finally the caption.
 * A Target must be set before the first draw, because the bar color check reads it without a null
 * test.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovo.android.R;
import com.fenrovo.android.model.Target;

public class SummaryTargetBar extends View {

    private String text = "Untitled Text";
    private double amount;
    private Target target;
    private String name;
	private String units;
	private Double kcal;
	private NinePatchDrawable npd;
    private Drawable grey;
	private Drawable red;
	private Drawable green;
	private Drawable yellow;
	
    public SummaryTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs); 
        setFocusable(true);
        // The drawable is cast directly, so this resource must be a nine-patch or construction
        // throws ClassCastException.
        npd = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_trans_corner_grey);
        grey = getResources().getDrawable(R.drawable.ic_grey_bar);
        yellow = getResources().getDrawable(R.drawable.ic_yellow_bar);
        green = getResources().getDrawable(R.drawable.ic_green_bar);
        red = getResources().getDrawable(R.drawable.ic_red_bar);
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
    	Paint bar = new Paint();
        bar.setAntiAlias(true);
        
        // The base runs from the left and top padding to the full view size; right and bottom
        // padding are not subtracted here.
        Rect base = new Rect(getPaddingLeft(), getPaddingTop(), getWidth(),getHeight());
        grey.setBounds(base);
        grey.draw(canvas);
        
    
        // getPercentage returns a fraction, so 30 of a 60 minimum gives 0.5 and fills half the
        // width; Math.min caps the fill at the full width once the minimum is passed.
        Rect fill = new Rect(getPaddingLeft(), getPaddingTop(), (int) Math.min(getWidth()*getPercentage(), getWidth()), getHeight());
        // Being over the maximum is checked before being under the minimum. Each bound is tested
        // only when non-null, and an amount inside both bounds, or with none set, draws green.
        if(target.getMax() != null && amount > target.getMax()){
        	// Red
        	red.setBounds(fill);
            red.draw(canvas);
        } else if(target.getMin() != null && amount < target.getMin()){
        	// Yellow
        	yellow.setBounds(fill);
            yellow.draw(canvas);
        } else {
        	// Green
        	green.setBounds(fill);
            green.draw(canvas);
        }
        
        // The overlay is drawn last so its corners sit on top of both the base and the fill.
        npd.setBounds(new Rect(getPaddingLeft(), getPaddingTop(), getWidth(),getHeight()));
        npd.draw(canvas);
    }
    
    /**
     * Returns a fraction of the minimum, not a percent: 45 against 60 gives 0.75. A zero minimum
     * yields 100 for any positive amount, which the caller caps to a full bar. With only a maximum
     * set the raw amount is returned, and with no target or no bounds the bar stays empty.
     */
    private float getPercentage(){
    	if(target != null && (target.getMin() != null || target.getMax() != null)) {
    		if(target.getMin() != null && target.getMin() == 0) {
    			return amount > 0 ? 100 : 0;
    		}
    		return (float) (target.getMin() != null ? amount / target.getMin() : amount);
    	}
    	return 0;
    }
    
    private void drawText(Canvas canvas){
    	Paint textPaint = new Paint();
    	textPaint.setColor(Color.BLACK);
    	textPaint.setShadowLayer(3, 0, 0, Color.GRAY);
    	// Text height is tied to 35% of the view height, so a 40 px bar gets 14 px text.
    	textPaint.setTextSize((this.getHeight() * .35f));
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        textPaint.setAntiAlias(true);
        
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
    	// Centers the measured advance width within the padded width.
    	float x = getPaddingLeft() + (getEffectiveWidth() - textPaint.measureText(text)) / 2f;
    	// ascent is negative, so subtracting it moves the baseline down to the bottom of the
    	// vertically centered text block.
    	float y = getPaddingTop() + ((getEffectiveHeight() - (bounds.height() + textPaint.descent())) / 2f ) - textPaint.ascent();
    	canvas.drawText(text, x, y, textPaint);
    }
    
    public String getText() {
        return this.text;
    }
    
    public void setText(String text) {
        this.text = text;
        invalidate();
    }
    
    public void setTarget(Target target){
    	this.target = target;
    	resetText();
    }
    
    /**
     * This form keeps whatever kcal value was set earlier.
     */
    public void setAmount(double amount){
    	this.amount = amount;
    	resetText();
    }
    
    /**
     * A null kcal drops the kcal suffix from the caption.
     */
    public void setAmount(double amount, Double kcal){
    	this.amount = amount;
    	this.kcal = kcal;
    	resetText();
    }
    
	/**
	 * Amounts above 999 round to a whole number, so 1234.6 gives "1235". Smaller ones keep one
	 * decimal: 12.34 gives "12.3" and 5 gives "5.0".
	 */
	private String formatAmount(double amount){
    	if(amount > 999){
    		return Integer.toString((int) Math.round(amount));
    	}
    	
		return Double.toString((double)Math.round(amount*10)/10);
   	}
    
    /**
     * With a minimum set, the caption reads "<name> 45.0 / 60.0 g (75%)", where the percent is
     * round(amount*100/min), and a zero minimum gives 100 or 0. A non-null kcal appends ", N
     * kcal". Without a minimum, only name, amount and units are shown.
     */
    private void resetText(){
    	if(target != null && target.getMin() != null){
	    	double p = 0;
	        if(target.getMin() != 0){
	        	p = (int) Math.round(amount*100/target.getMin());
	        } else {
	        	p = amount > 0 ? 100 : 0;
	        }
    		setText(getName() + " " + formatAmount(amount) + " / " + formatAmount(target.getMin()) + " " + getUnit() + " (" + (int) Math.round(p) + "%)" + (kcal != null ? ", " + formatAmount(kcal) + " kcal" : ""));
    	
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
     * Units are only stored; the caption picks them up on the next setTarget or setAmount call.
     */
    public void setUnits(String units){
		this.units = units;
	}

	/**
	 * Shows the bare name until the next setTarget or setAmount rebuilds the full caption.
	 */
	public void setName(String name){
    	this.name = name;
    	this.setText(name);
    }
}
