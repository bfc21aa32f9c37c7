/*
 * Shows a single TextView child and, while measuring, drops its text or its left drawable when the
 * given width is too narrow for them. The first pass that finds a child caches four things: the
 * child, its original text, its natural width and its left drawable. Later passes compare the new
 * width with those cached values, then clear or restore the text and drawable.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MacroTextView extends RelativeLayout {
	private String text = null;
	private TextView tvChild = null;
	private Drawable drawableLeft = null;
	private Integer childFullWidth = null;

	public MacroTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		if(isInEditMode()) {
			return;
		}
	}

	public void setText(String str) {}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);

		// The first child must be a TextView or this cast fails; with no children it stays null
		// and is retried on the next pass.
		if(tvChild == null) {
			tvChild = (TextView) getChildAt(0);
		}

		if(tvChild != null) {
			// measure(0, 0) uses an unspecified spec, so this is the text's full natural width; a
			// zero result leaves childFullWidth null, which turns off the hiding below.
			if(text == null) {
				text = tvChild.getText().toString();
				tvChild.measure(0, 0);
				int measuredWidth = tvChild.getMeasuredWidth();
				if(measuredWidth > 0)
					childFullWidth = measuredWidth;
			}

			if(drawableLeft == null) {
				drawableLeft = tvChild.getCompoundDrawables()[0];
			}

			if(drawableLeft != null && text != null && childFullWidth != null) {
				Rect dimen = drawableLeft.getBounds();

				// Example: width 100 px, drawable 24 px and full text 120 px keeps the drawable
				// but hides the text; at 200 px the cached text is restored.
				if(dimen.width() > width) {
					tvChild.setCompoundDrawables(null, null, null, null);
					tvChild.setText("");
				} else {
					tvChild.setCompoundDrawables(drawableLeft, null, null, null);
					// Hide the text when it doesn't fit in the available width
					if(childFullWidth >= width && childFullWidth >= dimen.width())
						tvChild.setText("");
					else
						tvChild.setText(text);
				}
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
