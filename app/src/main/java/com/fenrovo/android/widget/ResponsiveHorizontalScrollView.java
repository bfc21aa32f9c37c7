/*
 * A horizontal scroll view that, once a fling has started, reports on each scroll change whether
 * the content is at its start and at its end through an OnScrollActions listener.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ResponsiveHorizontalScrollView extends HorizontalScrollView {

    private boolean mIsFling;
    private OnScrollActions listener;

    public ResponsiveHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ResponsiveHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResponsiveHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void fling(int velocityX){
        super.fling(velocityX);
        // Set after the first fling and cleared nowhere here, so later drag scrolls are reported
        // too.
        mIsFling = true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // This is the largest scroll offset: a 900 px child in a 300 px view gives 600, so an l of
        // 600 or more counts as the end.
        int scrollX = getChildAt(0).getMeasuredWidth() - getMeasuredWidth();
        // The listener is called without a null check, so it must be set before any fling happens.
        if(mIsFling){
            if(l >= scrollX)
                listener.onEndScroll();
            else
                listener.onNotEndScroll();

            if(l == 0)
                listener.onStartScroll();
            else
                listener.onNotStartScroll();
        }

    }

    public OnScrollActions getOnScrollActionsListener() {
        return listener;
    }

    public void setOnScrollActionsListener(OnScrollActions listener) {
        this.listener = listener;
    }

    public interface OnScrollActions{
        public void onEndScroll();
        public void onNotEndScroll();
        public void onStartScroll();
        public void onNotStartScroll();
    }
}
