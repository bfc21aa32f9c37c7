// Stand-in for the PointerPopupWindow library: a popup shown below a view, with a pointer image on
// top that points at the view's centre.
package com.okry.ppw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PointerPopupWindow extends PopupWindow {
    private final LinearLayout container;
    private final ImageView pointer;

    public PointerPopupWindow(Context context, int width) {
        super(context);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        pointer = new ImageView(context);
        container.addView(pointer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(container);
    }

    @Override
    public void setContentView(View content) {
        if (container == null) {
            super.setContentView(content);
            return;
        }
        while (container.getChildCount() > 1)
            container.removeViewAt(1);
        container.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPointerImageRes(int resId) {
        pointer.setImageResource(resId);
    }

    /** Shows the popup below anchor, kept on screen, with the pointer over the anchor's centre. */
    public void showAsPointer(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorCentre = location[0] + anchor.getWidth() / 2;
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int x = Math.max(0, Math.min(anchorCentre - getWidth() / 2, screenWidth - getWidth()));
        pointer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ((LinearLayout.LayoutParams) pointer.getLayoutParams()).leftMargin =
                Math.max(0, Math.min(anchorCentre - x - pointer.getMeasuredWidth() / 2, getWidth() - pointer.getMeasuredWidth()));
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, location[1] + anchor.getHeight());
    }
}
