/*
 * Draws a 270-degree gauge: a rounded grey band tinted by a radial gradient centred where optimal
 * falls, three ticks, a hub and a red needle at the current value. setData stores the values and
 * invalidates; onDraw rebuilds every shape from the current size, mapping minVal to the lower-left
 * end at 135 degrees and maxVal clockwise over the top to the lower-right end.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class NutrientBalanceChart extends View {

    private static int    case_color        = Color.rgb(242, 242, 242);
    
    float maxVal   = 0;      //Largest value to draw
    float minVal   = 0;      //Smallest value to draw    
    float optimal  = 0;      //Optimal value
    float curVal   = 0;      //Current to display
        
    public NutrientBalanceChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        
        if ( isInEditMode() ) return;        
    }
        
    /**
     * Values are narrowed to float and not checked against each other, so onDraw itself handles an
     * empty or reversed range.
     */
    public void setData(double minVal, double maxVal, double optimal, double cur) {
        this.minVal = (float)minVal;
        this.maxVal = (float)maxVal;
        this.optimal = (float)optimal;
        this.curVal = (float)cur;
        invalidate(); //redraw
    }

    /**
     * 绘制营养器皿。
     */
    @Override 
    public void onDraw(Canvas canvas) {
           
        super.onDraw(canvas);

        // Sizes follow the smaller side so the round gauge fits, e.g. a 400x300 view gives height
        // 300, thickness 37.5, radius 149 and centre (200,150).
        float height = getWidth() > getHeight() ? getHeight() : getWidth();
        float thinkness = height/8.0f; // thickness of the arc band, 1/8 of the smaller side
        
        //thinkness是基准线的宽度
        float centerX = getWidth()/2.0f, centerY = getHeight()/2.0f, radius = height/2-1;

        //两端半圆角的圆心
        float basex = (float)Math.cos(Math.PI/4)*(radius-thinkness/2)+centerX;
        // Cap centres sit on the band's mid-line, 130.25 from centre in the example; canvas angles
        // grow clockwise because y points down, so 45 degrees is lower right and 135 lower left.
        float basey = (float)Math.sin(Math.PI/4)*(radius-thinkness/2)+centerY;
        float basex2 = (float)Math.cos(Math.PI*3/4)*(radius-thinkness/2)+centerX;
        float basey2 = (float)Math.sin(Math.PI*3/4)*(radius-thinkness/2)+centerY;

        //外圈圆弧，从135度开始扫过270度
        RectF oval = new RectF(getWidth()/2-radius, getHeight()/2-radius, getWidth()/2+radius, getHeight()/2+radius);
        Path path = new Path();
        path.arcTo(oval, 180-45, 270);
        //右下端的半圆角
        RectF oval2 = new RectF(basex-thinkness/2,basey-thinkness/2,basex+thinkness/2,basey+thinkness/2); 
        // Each cap is a half circle running from one edge of the band to the other, so the outer
        // arc, caps and inner arc form one outline that close() seals.
        path.arcTo(oval2,45,180);
        //内圈圆弧，反向扫回
        oval.inset(thinkness,thinkness);
        path.arcTo(oval, 45, -270); 
        //左下端的半圆角
        RectF oval3 = new RectF(basex2-thinkness/2,basey2-thinkness/2,basex2+thinkness/2,basey2+thinkness/2);
        path.arcTo(oval3,-45,180);        
        path.close();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        
        //用底色填充圆弧
        paint.setColor(case_color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        
        //以最佳值所在位置为中心的径向渐变
        int[] colors = new int[] {
                Color.argb(255,83,121,7), 
                Color.argb(204,83,121,7), 
                Color.argb(127,175,205,24), 
                Color.argb(0,175,205,24),
                Color.argb(0,175,205,24)
                                };
        float[] range = new float[] {0f,0.29f,0.56f,0.86f,1f};                                
        paint = new Paint();
        float gradientX = centerX;
        float gradientY = centerY-radius+thinkness/2;
        float span = maxVal - minVal;
        // A zero span leaves the gradient at the top of the band; otherwise optimal maps linearly
        // onto the sweep, e.g. min 0, max 100, optimal 50 lands at 270 degrees, straight up.
        if (span != 0) {
            float angleStep = (float)(Math.PI*3/2/span);
            gradientX = centerX+(float)Math.cos(angleStep*(optimal-minVal)+Math.PI*3/4)*(radius-thinkness/2);
            gradientY = centerY+(float)Math.sin(angleStep*(optimal-minVal)+Math.PI*3/4)*(radius-thinkness/2);
        }
        // Radius is 0.6 of outer plus inner radius; colours are fully transparent from 0.86 of it
        // outward, so the band stays grey far from the optimal point.
        RadialGradient rdg = new RadialGradient(gradientX, gradientY, (radius+(radius-thinkness))*0.6f, colors, range, Shader.TileMode.CLAMP);
        paint.setShader(rdg);
        paint.setAntiAlias(true);
        canvas.drawPath(path,paint);
        

        float temp = thinkness/7.0f;
        // Ticks start just inside the band's inner edge and run 0.4 thickness inward; left, top
        // and right sit at 180, 270 and 0 degrees, which on the linear scale are one sixth, one
        // half and five sixths of the range.
        float len = (radius-thinkness)-temp;
        float c1b = centerX-len;
        float c1e = centerY;
        float c2b = centerX+len;
        float c2e = c1e;
        float c3b = centerY-len;
        float c3e = centerY-len+0.4f*thinkness;
        
        //刻度线
        int dotColor = Color.rgb(82,82,82);
        paint = new Paint();
        paint.setStrokeWidth(temp);
        paint.setColor(dotColor);
        paint.setAntiAlias(true);
        
        //左、右、上三个刻度
        canvas.drawLine(c1b, c1e, c1b+thinkness*0.4f, c1e, paint);
        canvas.drawLine(c2b, c2e, c2b-thinkness*0.4f, c2e, paint);
        canvas.drawLine(centerX, c3b, centerX, c3e, paint);

        //中心的浅灰色实心圆
        dotColor = Color.rgb(239,239,239);
        paint = new Paint();
        paint.setColor(dotColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Hub is a grey disc of radius 0.9 thickness with a red disc inset by the tick stroke
        // width, drawn before the needle so the needle lies on top.
        float dialSize = 0.9f*thinkness;
        RectF dialoval = new RectF (centerX-dialSize, centerY-dialSize, centerX+dialSize, centerY+dialSize );        

        //红色内圆，指针也用这个颜色
        dotColor = Color.rgb(214,33,18);
        Paint needlePaint = new Paint();
        needlePaint.setColor(dotColor);
        needlePaint.setStyle(Paint.Style.FILL);
        needlePaint.setAntiAlias(true);
        RectF dialoval2 = new RectF (centerX-dialSize+temp, centerY-dialSize+temp, centerX+dialSize-temp, centerY+dialSize-temp );
        
        canvas.drawOval(dialoval, paint);
        canvas.drawOval(dialoval2, needlePaint);
        
        // Clamping writes back to curVal and keeps the needle on the sweep; if minVal exceeds
        // maxVal, the second check wins and curVal ends at minVal.
        if ( curVal > maxVal ) {
            curVal = maxVal;
        }
        if ( curVal < minVal ) {
            curVal = minVal;
        }      
                
        //以下是指针的代码
        float step ;
        if (maxVal - minVal <= 0) {
            step = 0;
        } else {
            // Radians per unit of value; a zero or negative span gives step 0, so the needle rests
            // at the 135-degree minimum end instead of dividing by zero.
            step = 4.712389f/(maxVal-minVal);
        }
        float needleradius = radius-thinkness*2;
        float needleX = centerX+(float)Math.cos(Math.PI*3/4+step*(curVal-minVal))*needleradius;
        float needleY = centerY+(float)Math.sin(Math.PI*3/4+step*(curVal-minVal))*needleradius;
        // Needle is a triangle: tip at radius minus two thicknesses along the value angle (74 in
        // the example), base corners 0.4 thickness either side of centre at right angles to it.
        float double_A_X = centerX+(float)Math.cos(Math.PI*3/4+step*(curVal-minVal)+Math.PI/2)*(thinkness*0.4f);
        float double_A_Y = centerY+(float)Math.sin(Math.PI*3/4+step*(curVal-minVal)+Math.PI/2)*(thinkness*0.4f);
        float double_B_X = centerX-(float)Math.cos(Math.PI*3/4+step*(curVal-minVal)+Math.PI/2)*(thinkness*0.4f);
        float double_B_Y = centerY-(float)Math.sin(Math.PI*3/4+step*(curVal-minVal)+Math.PI/2)*(thinkness*0.4f);
        
        path = new Path();
        path.moveTo(needleX, needleY);
        path.lineTo(double_A_X, double_A_Y);
        path.lineTo(double_B_X, double_B_Y);
        needlePaint.setAntiAlias(true);
        path.close();
        canvas.drawPath(path,needlePaint);

    }
}
