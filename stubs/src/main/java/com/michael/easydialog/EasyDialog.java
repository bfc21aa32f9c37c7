// Stand-in for the EasyDialog library: a popup of a layout on a coloured background, shown above or
// below the view it is attached to and centred on it.
package com.michael.easydialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * The EasyDialog library draws a triangle that points at the attached view; this class shows the
 * layout with no pointer.
 */
public class EasyDialog extends PopupWindow {
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;

    private final FrameLayout background;
    private View attachedView;
    private int gravity = GRAVITY_BOTTOM;
    private int marginLeft;
    private int marginRight;
    private boolean matchParent = true;

    public EasyDialog(Context context) {
        super(context);
        background = new FrameLayout(context);
        setContentView(background);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public EasyDialog setLayout(View layout) {
        background.removeAllViews();
        background.addView(layout);
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        attachedView = view;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        setOutsideTouchable(dismiss);
        setFocusable(dismiss);
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        background.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    /** Shows the popup next to the attached view, kept within the screen less the margins. */
    public EasyDialog show() {
        int screenWidth = attachedView.getResources().getDisplayMetrics().widthPixels;
        int available = screenWidth - marginLeft - marginRight;
        background.measure(View.MeasureSpec.makeMeasureSpec(available, matchParent ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = background.getMeasuredWidth();
        int height = background.getMeasuredHeight();
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] location = new int[2];
        attachedView.getLocationOnScreen(location);
        int x = Math.max(marginLeft, Math.min(location[0] + attachedView.getWidth() / 2 - width / 2, screenWidth - marginRight - width));
        // Any gravity other than GRAVITY_TOP places the popup below the view, while the library
        // also offers left and right placement.
        int y = gravity == GRAVITY_TOP ? location[1] - height : location[1] + attachedView.getHeight();
        showAtLocation(attachedView, Gravity.NO_GRAVITY, x, y);
        return this;
    }
}
