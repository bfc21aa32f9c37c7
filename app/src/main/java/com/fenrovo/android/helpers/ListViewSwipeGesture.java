/*
 * Tracks one touch gesture at a time and turns a horizontal drag on a row into a swipe. The press
 * position is recorded on down. On move, the gesture is claimed as a swipe once it passes the
 * touch slop, runs more across than up or down, and both callback checks allow it. On up, a long
 * enough swipe is reported through HalfSwipeListView.
 */
package com.fenrovo.android.helpers;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.fenrovo.android.R;

/**
 * Horizontal swipes on the rows of a list. In Single mode a swipe over at least a quarter of the
 * row picks that side's one action: a left swipe reveals the options background
 * (R.id.blue_bg_options), a right swipe the delete one (R.id.red_bg_delete), as the diary's
 * swipe rules expect (group headers take options but no delete, Google Fit entries the reverse).
 */
public class ListViewSwipeGesture implements View.OnTouchListener {

    public static int Single = 1;

    public int SwipeType = Single;

    private final ListView listView;
    private final TouchCallbacks callbacks;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = ListView.INVALID_POSITION;
    private boolean swiping;

    public ListViewSwipeGesture(ListView listView, TouchCallbacks callbacks, Activity activity) {
        this.listView = listView;
        this.callbacks = callbacks;
        // The system distance in pixels a finger may move before it counts as a drag.
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // INVALID_POSITION when the press lands outside any row, and then no swipe can
                // start for this gesture.
                downPosition = listView.pointToPosition((int) downX, (int) downY);
                swiping = false;
                // Returning false lets the list keep handling clicks and scrolling until a swipe
                // is claimed.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // With a slop of 16, dx 40 and dy 10 start a swipe, while dx 40 and dy 50 stay a
                // scroll. canSwipe is told the direction, where dx > 0 means rightward.
                if (!swiping && downPosition != ListView.INVALID_POSITION && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)
                        && callbacks.CanSwipe(downPosition) && callbacks.canSwipe(downPosition, dx > 0)) {
                    swiping = true;
                    // Asks the list's parents not to intercept the rest of this gesture.
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    float distance = event.getX() - downX;
                    // The child index is the adapter position minus the first visible one. When
                    // that row is no longer attached, the list's width is used instead.
                    View row = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    int width = row != null ? row.getWidth() : listView.getWidth();
                    // For a 1080-pixel row the threshold is 270, so a distance of -300 reports the
                    // options action.
                    if (Math.abs(distance) >= width / 4f) {
                        callbacks.HalfSwipeListView(downPosition, distance > 0 ? R.id.red_bg_delete : R.id.blue_bg_options);
                    }
                    return true;
                }
                return false;
            default:
                // Cancel and other actions drop the swipe without any callback.
                swiping = false;
                return false;
        }
    }

    public interface TouchCallbacks {
        boolean CanSwipe(int position);

        boolean canSwipe(int position, boolean swipeRight);

        void FullSwipeListView(int position);

        void HalfSwipeListView(int position, int action);

        void OnClickListView(int position);

        void LoadDataForScroll(int index);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }
}
