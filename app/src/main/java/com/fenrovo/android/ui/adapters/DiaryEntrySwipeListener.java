/*
 * Decides which diary list rows may be swiped and forwards finished swipes to two listener
 * interfaces. Permission is read at each gesture from the application-wide diary and the
 * MainActivity's diary fragment. Half and full swipes go to the listeners given to the
 * constructor, and either listener may be null.
 */
package com.fenrovo.android.ui.adapters;

import android.widget.ListView;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.helpers.ListViewSwipeGesture;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.utils.Utils;

public class DiaryEntrySwipeListener implements ListViewSwipeGesture.TouchCallbacks {

    OnHalfSwipeListener halfListener;
    OnFullSwipeListener fullListener;
    private MainActivity context;

    public DiaryEntrySwipeListener(MainActivity context, OnHalfSwipeListener halfSwipeListener, OnFullSwipeListener fullSwipeListener) {
        this.context = context;
        this.halfListener = halfSwipeListener;
        this.fullListener = fullSwipeListener;
    }

    @Override
    public boolean CanSwipe(int position) {
        // Swiping is allowed only while the diary is not marked completed; this check ignores
        // position.
        return !FenrovoApplication.getDiary().getCompleted();
    }

    @Override
    public boolean canSwipe(int position, boolean swipeRight) {
        // No row may be swiped while the diary fragment is in multi-select mode.
        if (context.getDiaryFragment() != null && context.getDiaryFragment().inMultiSelectMode())
            return false;
        Diary diary = FenrovoApplication.getDiary();
        // Positions outside the entry list, and null entries, refuse swiping.
        if (diary != null && position >= 0 && diary.getEntries().size() > position && diary.getEntries().get(position) != null) {
            // Group headers can be swiped left only; a left swipe on any row is refused when
            // Utils.isGoogleFitEntry holds, while right swipes are allowed for all non-group
            // entries.
            if (diary.getEntries().get(position) instanceof DiaryGroup && swipeRight)
                return false;
            else
                return swipeRight ? true : !Utils.isGoogleFitEntry(diary.getEntries().get(position));
        } else {
            return false;
        }
    }

    @Override
    public void FullSwipeListView(int position) {
        // Shows the ACTION_2 toast before forwarding to the full-swipe listener.
        UIHelper.showToast(context, "ACTION_2");
        if (fullListener != null)
            fullListener.onSwipe(position);
    }

    @Override
    public void HalfSwipeListView(int position, int action) {
        if (halfListener != null)
            halfListener.onSwipe(position, action);
    }

    @Override
    public void OnClickListView(int n) {

    }

    @Override
    public void LoadDataForScroll(int index) {
    }

    @Override
    public void onDismiss(ListView listView, int[] arrayOfInt) {
        // Only shows a DELETE toast; neither listener is called.
        UIHelper.showToast(context, "DELETE");
    }

    public interface OnFullSwipeListener {
        public void onSwipe(int position);
    }

    public interface OnHalfSwipeListener {
        public void onSwipe(int position, int direction);
    }
}
