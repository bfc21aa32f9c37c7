/*
 * Mirror of the left curve: draws a bracket open on the left, with lines along the top, right and
 * bottom edges, as a wide near-white stroke overlaid by a narrower light grey one.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovo.android.helpers.ScreenHelper;

public class RoundedCurveRight extends View {
    Paint paint = new Paint();
    Path path = new Path();
    Path path1 = new Path();
    public RoundedCurveRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // The right line sits at width - edge/2 so the wide stroke stays within the view; in a 100
        // px view with 22 px strokes it lies at x 89.
        float edge = ScreenHelper.dpToPx(getContext(), 11);
        float inner = ScreenHelper.dpToPx(getContext(), 5);
        // Draw outer stroke lines
        paint.setColor(Color.parseColor("#fcfcfc"));
        paint.setStrokeWidth(edge);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Round joins and caps curve the two right-hand corners.
        paint.setStrokeCap(Paint.Cap.ROUND);
        path.reset();
        path.moveTo(0, edge / 2);
        path.lineTo(width-edge/2,edge/2);
        path.moveTo(width-edge/2,edge/2);
        path.lineTo(width-edge/2,height-edge/2);
        path.moveTo(width-edge/2,height-edge/2);
        path.lineTo(0, height-edge/2);
        canvas.drawPath(path, paint);

        // Draw inner stroke lines
        paint.setColor(Color.parseColor("#f3f3f3"));
        // Only colour and width change; the stroke style, join and cap set above carry over to the
        // inner pass.
        paint.setStrokeWidth(inner);
        path.moveTo(0, edge / 2);
        path.lineTo(width-edge/2,edge/2);
        path.moveTo(width-edge/2,edge/2);
        path.lineTo(width-edge/2,height-edge/2);
        path.moveTo(width-edge/2,height-edge/2);
        path.lineTo(0, height-edge/2);
        canvas.drawPath(path, paint);
       }
}
