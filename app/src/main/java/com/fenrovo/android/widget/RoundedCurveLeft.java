/*
 * Draws a bracket open on the right, with lines along the top, left and bottom edges. It strokes
 * them first with a wide near-white stroke, then with a narrower light grey stroke over it, giving
 * a two-tone rounded border.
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

public class RoundedCurveLeft extends View {
    Paint paint = new Paint();
    Path path = new Path();
    public RoundedCurveLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // The lines sit edge/2 in from the top, left and bottom so the 11 dp stroke stays just
        // inside the view; at 2 px per dp the stroke is 22 px wide at an 11 px offset.
        float edge = ScreenHelper.dpToPx(getContext(), 11);
        float inner = ScreenHelper.dpToPx(getContext(), 5);
        // Draw outer stroke lines
        paint.setColor(Color.parseColor("#fcfcfc"));
        paint.setStrokeWidth(edge);
        paint.setStyle(Paint.Style.STROKE);
        // Round joins and caps give the two left-hand corners their curve.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        path.reset();
        path.moveTo(width, edge / 2);
        path.lineTo(edge / 2, edge / 2);
        path.moveTo(edge / 2, edge / 2);
        path.lineTo(edge / 2, height - edge / 2);
        path.moveTo(edge / 2, height - edge / 2);
        path.lineTo(width, height - edge / 2);
        canvas.drawPath(path, paint);

        // Draw inner stroke lines
        paint.setColor(Color.parseColor("#f3f3f3"));
        // Only colour and width change; the stroke style, join and cap set above carry over to the
        // inner pass.
        paint.setStrokeWidth(inner);
        path.moveTo(width, edge / 2);
        path.lineTo(edge / 2, edge / 2);
        path.moveTo(edge / 2, edge / 2);
        path.lineTo(edge / 2, height - edge / 2);
        path.moveTo(edge / 2, height - edge / 2);
        path.lineTo(width, height - edge / 2);
        canvas.drawPath(path, paint);
    }
}
