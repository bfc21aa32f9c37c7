/*
 * Draws a round percent badge. An outer circle changes color with the pressed state, and a white
 * band sits inside it. Within that sits either a wedge in the chart color proportional to the
 * percent, or a full grey disc when the percent is zero or less, with a white hole in the middle.
 * A percent label is drawn centered over it with a StaticLayout, and setTarget_percent updates
 * both the value and the label, then invalidates.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovo.android.R;
import com.fenrovo.android.helpers.ScreenHelper;

public class TargetPieChart extends View {

	private static int chartCol = Color.rgb(104, 29, 181); //RGB format
	private static int emptyCol = Color.rgb(181, 181, 181); //RGB format
	private StaticLayout layout;
	private Spannable text;
	Paint paint = new Paint();
	TextPaint textPaint = new TextPaint();
	RectF textRect = new RectF();
    Rect bound = new Rect();
    private static int white_space = 3;
    private double target_percent = 0;
    
    public TargetPieChart(Context context, AttributeSet attrs) {
        super(context, attrs); 
        setFocusable(true);
        // Setting 0 here builds the label, so text is never null when onDraw creates the
        // StaticLayout.
        setTarget_percent(0);
       
        if(this.isInEditMode()) return;
    }
    
    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    	paint.setAntiAlias(true);
        
        // The shorter side is the diameter, centered in the view.
        int size = getWidth() > getHeight() ? getHeight() : getWidth();
        
        RectF oval = new RectF((getWidth()/2)-(size/2), (getHeight()/2)-(size/2), (getWidth()/2)+(size/2),(getHeight()/2)+(size/2));

    	//Border circle
        paint.setColor(getResources().getColor(isPressed() ? R.color.bottom_bar_pressed_color : R.color.bottom_bar_color));
        canvas.drawCircle(oval.centerX(), oval.centerY(), size/2, paint);
        
        //White disc inside the border
        oval.inset(ScreenHelper.dpToPx(getContext(), 7), ScreenHelper.dpToPx(getContext(), 7));
        paint.setColor(Color.WHITE);
        canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width()/2f, paint);
        oval.inset(white_space, white_space);
        
        if(target_percent > 0){
        	// The hole radius is a third of the chart width less twice the margin, so a 96 px
        	// chart gives (96 - 6) / 3 = 30 px.
        	float inner = (oval.width()-(white_space*2))/3f;
        	// 25 percent gives a 90 degree wedge clockwise from the top.
        	float angle = (float) ((target_percent  / 100.0) * 360);
        	textRect.set(oval.centerX()-inner, oval.centerY()-inner, oval.centerX()+inner, oval.centerY()+inner);
        	textRect.inset(5, 5);
	        paint.setColor(chartCol);
        	canvas.drawArc(oval, -90, angle, true, paint);
        
	        paint.setColor(Color.WHITE);
	        canvas.drawCircle(oval.centerX(), oval.centerY(), inner, paint);
        } else {
        	float inner = (oval.width()-(white_space*2))/3f;
	        paint.setColor(emptyCol);
	        canvas.drawArc(oval, -90, 360f, true, paint);
	        
	        paint.setColor(Color.WHITE);
	        canvas.drawCircle(oval.centerX(), oval.centerY(), inner, paint);
        }
        
        textPaint.setTextScaleX(1.f);
        textPaint.setTextSize(ScreenHelper.dpToPx(getContext(), 12));
		    // The label takes the chart color when the percent is positive and grey otherwise.
		    textPaint.setColor(target_percent > 0 ? chartCol : emptyCol);
		    // Laying out over the full view width with center alignment centers the label
		    // horizontally.
		    layout = new StaticLayout(text, textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0f, false);

		    // Shifts the canvas so the layout block is centered vertically; the second translate
		    // undoes the shift after drawing.
		    canvas.translate(0, getHeight()/2 - layout.getHeight()/2);
		layout.draw(canvas);
		canvas.translate(0, layout.getHeight()/2 - getHeight()/2);
    }
    

    public void setTarget_percent(double value) {
    	this.target_percent = value;
    	// The cast truncates, so 42.7 shows "42%"; the bold span covers the digits but not the
    	// percent sign.
    	text = new SpannableString(String.valueOf((int) value) + "%");
        text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, String.valueOf((int) value).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        invalidate();
    }

}
