package com.fenrovo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Custom layout class, which solves the problem of detecting when the soft keyboard is shown and when is hidden
 *
 */
public class SoftKeyboardHandledRelativeLayout extends RelativeLayout {

    /**
     * Interface definition for a callback to be invoked when the visibility of the soft keyboard has changed.
     */
    public interface SoftKeyboardVisibilityChangeListener {
        /**
         * Called when the soft keyboard has been shown.
         */
        void onSoftKeyboardShow();
        /**
         * Called when the soft keyboard has been hidden.
         */
        void onSoftKeyboardHide();
    }

    private boolean isKeyboardShown;
    private SoftKeyboardVisibilityChangeListener listener;

    public SoftKeyboardHandledRelativeLayout(Context context) {
        super(context);
    }

    public SoftKeyboardHandledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboardHandledRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Pre-IME dispatch sees Back before the keyboard consumes it. A hide is also reported
        // from onMeasure when the layout grows back.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            if(isKeyboardShown){
                // Back while the keyboard is shown closes it
                isKeyboardShown=false;

                if(listener!=null) {
                    listener.onSoftKeyboardHide();
                }
            }

        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        // Last laid-out height. It is 0 before the first layout, so the first measure never
        // reports a keyboard.
        final int actualHeight = getHeight();

        // A shrink is taken as the keyboard opening. For example, a proposed 1100 against a
        // current 1800. A height increase while shown reports a hide.
        if(actualHeight > proposedheight){
            // Keyboard is shown
            if(!isKeyboardShown) {
                isKeyboardShown=true;
                if(listener!=null){
                    listener.onSoftKeyboardShow();
                }
            }
        } else if(actualHeight < proposedheight && isKeyboardShown){
            // Keyboard is hidden
            isKeyboardShown=false;
            if(listener!=null){
                listener.onSoftKeyboardHide();
            }
        }

        // Must still run so the layout sets its measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnSoftKeyboardVisibilityListener(SoftKeyboardVisibilityChangeListener listener){
        this.listener = listener;
    }
}
