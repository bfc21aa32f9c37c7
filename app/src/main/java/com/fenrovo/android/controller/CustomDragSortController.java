package com.fenrovo.android.controller;

import android.view.View;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * DragSortController that tells whether a row is being dragged, from the start of the drag until
 * its floating view is dropped.
 */
public class CustomDragSortController extends DragSortController {

    private boolean dragging;

    public CustomDragSortController(DragSortListView listView) {
        super(listView);
    }

    @Override
    public boolean startDrag(int position, int deltaX, int deltaY) {
        dragging = super.startDrag(position, deltaX, deltaY);
        return dragging;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        super.onDestroyFloatView(floatView);
        dragging = false;
    }

    public boolean isDragging() {
        return dragging;
    }
}
