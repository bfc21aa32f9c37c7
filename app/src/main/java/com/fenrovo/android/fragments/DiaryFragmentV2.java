/*
 * Shows the diary for one day, held in FenrovoApplication, as a drag-sortable, swipeable list with
 * a summary pager above it. Through the list and a popup menu the user can change the day, edit
 * entries in other activities, delete, reorder, multi-select, copy and paste entries, and mark a
 * day completed. Reloads go loadDiary → (Google Fit sync or updateUIWithLoadDiary) → updateUI:
 * updateUI copies the fetched Diary into the shared FenrovoApplication diary, which the adapter is
 * bound to, then refreshes the summary and group totals. The shared diary and the single `dialog`
 * progress field are used by every listener, thread and AsyncTask here. buildLayout, called from
 * onCreateView, must run before onResume, because onResume uses the pager and indicator it
 * creates.
 */
package com.fenrovo.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.ActivitiesActivity;
import com.fenrovo.android.activities.AddBiometricActivity;
import com.fenrovo.android.activities.AddNoteActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.controller.CustomDragSortController;
import com.fenrovo.android.dialogs.DiaryItemDialog;
import com.fenrovo.android.dialogs.DiaryItemDialog.DiaryItemType;
import com.fenrovo.android.dialogs.PopupDialog;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.googlefit.GoogleFitManager;
import com.fenrovo.android.helpers.ListViewSwipeGesture;
import com.fenrovo.android.helpers.MessageTimer;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Biometric;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.model.ExActivity;
import com.fenrovo.android.model.Exercise;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Message;
import com.fenrovo.android.model.Note;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.PopupHolder;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.uimodel.DiarySummaryPagerAdapter;
import com.fenrovo.android.ui.adapters.DiaryEntryArrayAdapter;
import com.fenrovo.android.ui.adapters.DiaryEntrySwipeListener;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.PollingService;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.mobeta.android.dslv.DragSortListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Main diary fragment
 */
public class DiaryFragmentV2 extends BaseFragment implements View.OnClickListener {
    /**
     * Static load guard, shared by every instance of this fragment: loadDiary returns at once
     * while it is true. It is set in loadDiary and cleared by updateUIWithLoadDiary on each of its
     * outcomes, by loadDiary's own catch block, and by onPause.
     */
    static public volatile boolean loadingDiary = false;
    private LinearLayout adView;

    private DiaryEntryArrayAdapter adapter;
    private DragSortListView listBox;
    private LinearLayout widgetHolder;
    private TextView dateLabel;
    private ImageView ivCalNext, ivCalPrev, multiSelectGear;
    private LinearLayout moreButtonLayout;

    private ImageView moreButtonImage;
    private ProgressDialog dialog;
    private MessageTimer messageTimer;

    private LinearLayout multiSelectDiaryLayout, calendarLayout, diaryListContainer;
    private RelativeLayout lrtCalendar;
    private ViewPager diarySummaryPager;
    private CirclePageIndicator diarySummaryPagerIndicator;
    private DiarySummaryPagerAdapter diarySummaryPagerAdapter;
    /**
     * Written only by setRefreshActionButtonState, which passes the same value on to the host's
     * progress indicator.
     */
    private volatile boolean loading = true;
    /**
     * Wall-clock millis of the last loadDiary request, saved across recreation in
     * onSaveInstanceState. onResume compares it with a 180000 ms (three minute) window to decide
     * whether to refetch.
     */
    private long lastRefresh = System.currentTimeMillis();

    /**
     * Multi-select state. The list click listener ignores taps while it is true, and updateUI
     * re-applies it through setMultiselect after every load.
     */
    private volatile boolean multiselect = false;
    /**
     * Set true when a DiaryItemDialog opened with exitMulti finishes, otherwise false; read and
     * written by other code through the public accessors below.
     */
    private volatile boolean multiSelectAction = false;

    private ListViewSwipeGesture swipeGesture;

    /**
     * Entries waiting to be pasted. It is filled by the "copy current day" menu item and is also
     * passed by reference to DiaryItemDialog. The Paste menu item is shown only while it is
     * non-empty.
     */
    private List<DiaryEntry> copyBuffer = new ArrayList<>();

    /**
     * Page restored on each onResume; no code in this file assigns it a value other than 0.
     */
    private int curPageNum = 0;

    /**
     * Forces a full reload on the first onResume, whatever lastRefresh holds; it is cleared after
     * that reload.
     */
    public boolean newStart = true;
    /**
     * When true, the next onResume skips both the reload and updateUI, then clears it; onPause
     * clears it as well.
     */
    public boolean suppressLoad = false;
    /**
     * Passed to Utils.pasteEntries. It becomes true after "copy current day" and false after a
     * paste finishes or after the item dialog reports a copy.
     */
    boolean copyCurrentDay = false;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops message polling while the fragment is not visible. Clearing loadingDiary lets the
        // next resume start a load even if one was left in flight.
        MessageTimer.cancelMessageTimer(messageTimer);
        loadingDiary = false;
        suppressLoad = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter and indicator are rebound on each resume, before the refresh decision below.
        diarySummaryPager.setAdapter(diarySummaryPagerAdapter);
        diarySummaryPagerIndicator.setViewPager(diarySummaryPager);
        diarySummaryPagerIndicator.setFillColor(Color.parseColor("#FEF7F5"));
        diarySummaryPagerIndicator.setPageColor(Color.parseColor("#FB8254"));
        diarySummaryPagerIndicator.setStrokeWidth(0);
        diarySummaryPagerIndicator.setRadius(getHomeActivity().getResources().getDimensionPixelSize(R.dimen.diary_indicator_radius));
        diarySummaryPager.setCurrentItem(curPageNum);

        // Example: if the last request was 200000 ms ago, 200000 > 180000, so the day resets to
        // today and everything reloads. Within three minutes only updateUI(null) runs, which
        // re-applies multi-select and the summary without fetching. suppressLoad blocks both
        // paths.
        if (((lastRefresh + 180000) < System.currentTimeMillis() || newStart == true) && !suppressLoad) {
            // After the timeout any day the user had moved to is dropped, and the view goes back
            // to today.
            FenrovoApplication.setCurDay(new Day(System.currentTimeMillis()));
            refreshLayout();
            newStart = false;
        } else {
            if (!suppressLoad)
                updateUI(null);
            suppressLoad = false;
        }
        // Started on every resume. The previous timer is handed to createMessageTimer, and onPause
        // cancels it.
        startMessageTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Makes the list visible and redraws it, then starts a load and relabels the date for
     * FenrovoApplication.getCurDay().
     */
    private void refreshLayout() {
        setDiaryPane();
        adapter.notifyDataSetChanged();
        displayDiaryForDay();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only lastRefresh survives recreation. onCreateView reads it back and defaults to the
        // current time when the key is absent, which treats the data as fresh.
        outState.putLong("lastRefresh", lastRefresh);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary_v2, container, false);
        Utils.initAd((AdView) view.findViewById(R.id.ad_main));
        buildLayout(view);
        if (savedInstanceState != null) {
            lastRefresh = savedInstanceState.getLong("lastRefresh", System.currentTimeMillis());
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, or results that arrive with no host activity, change
        // nothing here. For OK results, `data` and its extras are dereferenced without null
        // checks.
        if (resultCode == Activity.RESULT_OK && getHomeActivity() != null) {
            if (requestCode == Crondroid.ADD_SERVING || requestCode == Crondroid.ADD_EXERCISE ||
                    requestCode == Crondroid.ADD_BIOMETRIC || requestCode == Crondroid.ADD_NOTE) {
                Bundle bundle = data.getExtras();
                if (requestCode == Crondroid.ADD_SERVING) {
                    // A serving screen that came back from recipe/food editing reloads only when
                    // its "type" extra is "delete"; other types keep the in-memory diary as it is.
                    if (bundle.getInt("returned_from") == Crondroid.EDIT_RECIPE_OR_FOOD) {
                        String type = bundle.getString("type");
                        if (type.equals("delete")) {
                            loadDiary();
                        }
                    } else {
                        loadDiary();
                    }
                } else {
                    loadDiary();
                }
            } else if (requestCode == Crondroid.EDIT_SERVING ||
                    requestCode == Crondroid.EDIT_EXERCISE ||
                    requestCode == Crondroid.EDIT_BIOMETRIC || requestCode == Crondroid.EDIT_NOTE) {
                Bundle bundle = data.getExtras();
                // For EDIT_SERVING, every combination of returned_from and type ends in loadDiary.
                if (requestCode == Crondroid.EDIT_SERVING) {
                    if (bundle.getInt("returned_from") == Crondroid.EDIT_RECIPE_OR_FOOD) {
                        String type = bundle.getString("type");
                        if (type.equals("delete")) {
                            loadDiary();
                        } else {
                            loadDiary();
                        }
                    } else {
                        loadDiary();
                    }
                } else {
                    // Edited exercises, biometrics and notes are not refetched. The returned entry
                    // replaces the one in the shared diary through setEntry, and a false return is
                    // reported as an error.
                    DiaryEntry diaryEntry = (DiaryEntry) data.getExtras().get("entry");
                    boolean itemUpdated = FenrovoApplication.getDiary().setEntry(diaryEntry);
                    if (!itemUpdated) {
                        String message = "Invalid index error";
                        Crondroid.handleError(getHomeActivity(), "", message);
                    }
                }
            }
            // Redraws after any handled result, including the in-memory replacement above, which
            // involves no load.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void setDiaryPane() {
        if (getHomeActivity() != null) {
            listBox.setVisibility(View.VISIBLE);
        }
    }

    void buildLayout(View view) {
        // Looks up and wires every view and listener; the pager adapter receives this fragment.
        diarySummaryPagerAdapter = new DiarySummaryPagerAdapter(this);
        diarySummaryPagerIndicator = (CirclePageIndicator) view.findViewById(R.id.diary_summary_pager_indicator);
        multiSelectDiaryLayout = (LinearLayout) view.findViewById(R.id.multi_mode_layout);
        lrtCalendar = (RelativeLayout) view.findViewById(R.id.lrtCalendar);
        calendarLayout = (LinearLayout) view.findViewById(R.id.calendarLayout);
        diaryListContainer = (LinearLayout) view.findViewById(R.id.lrtListView);
        // The field named adView holds the layout with id lrtListView2; setMultiselect hides it in
        // multi-select mode and shows it again afterwards.
        adView = (LinearLayout) view.findViewById(R.id.lrtListView2);

        // The adapter is bound to the shared Diary instance itself. updateUI therefore refills
        // that instance's lists in place instead of swapping in a new object.
        adapter = new DiaryEntryArrayAdapter(getHomeActivity(), R.layout.diary_list_item, FenrovoApplication.getDiary());
        listBox = (DragSortListView) view.findViewById(R.id.lv_diary_entries);
        listBox.setAdapter(adapter);
        listBox.setOnItemClickListener(diaryEntryClickListener);

        widgetHolder = (LinearLayout) view.findViewById(R.id.bottomBarHolder);
        // The bottom summary bar follows the "nutrient information hidden" setting; setMultiselect
        // checks the same setting before showing the bar again.
        if (FenrovoQuery.isNutrientInformationHidden()) {
            widgetHolder.setVisibility(View.GONE);
        } else {
            widgetHolder.setVisibility(View.VISIBLE);
        }
        moreButtonLayout = (LinearLayout) view.findViewById(R.id.more_button);
        moreButtonLayout.setOnClickListener(this);
        moreButtonImage = (ImageView) view.findViewById(R.id.more_button_image);

        // The half-swipe callback's direction is the id of the revealed background: the options
        // background opens the item dialog and the delete background deletes the entry. Any other
        // id does nothing.
        DiaryEntrySwipeListener listener = new DiaryEntrySwipeListener(getHomeActivity(), new DiaryEntrySwipeListener.OnHalfSwipeListener() {
            @Override
            public void onSwipe(int position, int direction) {
                if (direction == R.id.blue_bg_options) {
                    optionEntry(position);
                } else if (direction == R.id.red_bg_delete) {
                    deleteEntry(position);
                }
            }
        }, null);
        swipeGesture = new ListViewSwipeGesture(listBox, listener, getHomeActivity());
        swipeGesture.SwipeType = ListViewSwipeGesture.Single;

        // The drop only reorders the in-memory list and redraws it. MoveEntryTask then renumbers
        // every entry and sends the changed orders to the server.
        listBox.setDropListener(new DragSortListView.DropListener() {
            public void drop(int from, int to) {
                if (getHomeActivity() != null && !getHomeActivity().isFinishing() && !getHomeActivity().isDestroyed()) {
                    List<DiaryEntry> l = FenrovoApplication.getDiary().getEntries();

                    // Only `from` is clamped to the last index; `to` is used as given. Example:
                    // with 5 entries and from = 7, from becomes 4.
                    if (from >= l.size()) {
                        from = l.size() - 1;
                    }

                    DiaryEntry entryFrom = l.get(from);

                    // Remove, then insert at `to`: [A,B,C,D] with from 0 and to 2 gives [B,C,A,D].
                    l.remove(from);
                    l.add(to, entryFrom);

                    adapter.notifyDataSetChanged();

                    new MoveEntryTask().execute();
                }
            }
        });

        // Drags start only from the row's drag handle.
        final CustomDragSortController controller = new CustomDragSortController(listBox);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setDragInitMode(2);
        listBox.setFloatViewManager(controller);
        // Touches go to the drag controller first. If it consumes the event nothing else runs;
        // otherwise the swipe gesture gets the event only while no drag is in progress, so a row
        // is never dragged and swiped at once.
        listBox.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (controller.onTouch(v, event)) {
                    return true;
                }
                if (!controller.isDragging()) {
                    return swipeGesture.onTouch(v, event);
                }
                return false;
            }
        });
        listBox.setDragEnabled(true);

        dateLabel = (TextView) view.findViewById(R.id.tvDate);
        ivCalNext = (ImageView) view.findViewById(R.id.ivCalNext);
        ivCalPrev = (ImageView) view.findViewById(R.id.ivCalPrev);
        multiSelectGear = (ImageView) view.findViewById(R.id.multiSelectGear);
        diarySummaryPager = (ViewPager) view.findViewById(R.id.diary_summary_pager);
        // Keeps up to three summary pages on each side of the current one alive.
        diarySummaryPager.setOffscreenPageLimit(3);

        dateLabel.setOnClickListener(this);
        multiSelectGear.setOnClickListener(this);
        ivCalNext.setOnClickListener(this);
        ivCalPrev.setOnClickListener(this);
        View cancel = view.findViewById(R.id.cancelMultiSelect);
        cancel.setOnClickListener(this);
    }

    public void onClick(View v) {
        // Every click handled here first asks the host to show an interstitial ad, then dispatches
        // on the view id.
        if (Utils.isValidActivity(getHomeActivity())) {
            getHomeActivity().showInterstitialAd();
        }
        if (v.getId() == R.id.ivCalPrev) {
            viewPrevDay();
        } else if (v.getId() == R.id.ivCalNext) {
            viewNextDay();
        } else if (v.getId() == R.id.tvDate) {
            changeDate();
        } else if (v.getId() == R.id.cancelMultiSelect) {
            setMultiselect(false);
        } else if (v.getId() == R.id.multiSelectGear) {
            // The gear opens the MULTI dialog only when something is selected. exitMulti is true,
            // so finishing the dialog leaves multi-select mode.
            if (!adapter.getMultiSelectedEntries().isEmpty()) {
                showDiaryItemDialog(DiaryItemType.MULTI, adapter.getMultiSelectedEntries(), null, true);
            }
        } else if (v.getId() == R.id.more_button) {
            onClickMoreTab(v);
        }
    }

    public void onClickMoreTab(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        int menuInt;
        // Completed days use diary_custom_menu2; open days use diary_custom_menu1.
        if (FenrovoApplication.getDiary().getCompleted()) {
            menuInt = R.menu.diary_custom_menu2;
        } else {
            menuInt = R.menu.diary_custom_menu1;
        }
        // In multi-select mode on the diary tab, the popup holds only an "Exit Multi Select Mode"
        // item, and neither XML menu is inflated.
        if (getHomeActivity().getBottomNavigationViewController().getSelectedMenuItem() == R.id.menu_diary && inMultiSelectMode()) {
            MenuItem item = popup.getMenu().add("Exit Multi Select Mode");
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    setMultiselect(false);
                    return true;
                }
            });
        } else {
            popup.getMenuInflater().inflate(menuInt, popup.getMenu());

            // The Paste and red "Delete All" adjustments apply only to menu1. findItem results are
            // used without null checks, so menu1 must define morePaste and deleteAllMore.
            if (menuInt == R.menu.diary_custom_menu1) {
                if (!getCopyBuffer().isEmpty()) {
                    MenuItem pasteItem = popup.getMenu().findItem(R.id.morePaste);
                    pasteItem.setVisible(true);
                }

                SpannableString s = new SpannableString("Delete All");
                s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
                MenuItem deleteItem = popup.getMenu().findItem(R.id.deleteAllMore);
                deleteItem.setTitle(s);
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Closes any progress dialog still showing before the chosen action shows its own.
                Crondroid.dismiss(dialog);
                switch (item.getItemId()) {
                    case R.id.multiselectMode:
                        setMultiselect(true);
                        return true;
                    case R.id.morePaste:
                        popup.dismiss();
                        dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...");
                        // Pastes the buffer into the current day and the diary's active group,
                        // which a tap on a group header sets. On completion it resets
                        // copyCurrentDay and reloads on the UI thread.
                        Utils.pasteEntries(copyBuffer, FenrovoApplication.getCurDay(), FenrovoApplication.getDiary().getActiveGroupId(), new Utils.GeneralCallback() {
                            @Override
                            public void onFinished() {
                                getHomeActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        copyCurrentDay = false;
                                        Crondroid.dismiss(dialog);
                                        loadDiary();
                                    }
                                });
                            }
                        }, null, copyCurrentDay);
                        return true;
                    case R.id.deleteAllMore:
                        popup.dismiss();
                        // Asks for confirmation first; the whole current entry list is then handed
                        // to Utils.deleteEntries and the day reloads afterwards.
                        UIHelper.showMessageDialogWithCallback(getHomeActivity(), "Are you sure you want to delete all entries for current day?", "Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialog = ProgressDialog.show(getHomeActivity(), "", "Deleting...");
                                Utils.deleteEntries(FenrovoApplication.getDiary().getDiaryEntries(), getHomeActivity(), new Utils.GeneralCallback() {
                                    @Override
                                    public void onFinished() {
                                        Utils.safeRunOnUIThread(getHomeActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                Crondroid.dismiss(dialog);
                                                loadDiary();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        return true;
                    case R.id.moreCopyCurrentDay:
                        // The buffer is cleared and then filled from a new list built from the
                        // day's entries. GoogleFitManager.removeGoogleFitEntries works on that new
                        // list, not on the diary's own list.
                        copyCurrentDay = true;
                        getCopyBuffer().clear();
                        List<DiaryEntry> copyEntries = new ArrayList<>(FenrovoApplication.getDiary().getDiaryEntries());
                        GoogleFitManager.removeGoogleFitEntries(copyEntries);
                        getCopyBuffer().addAll(copyEntries);
                        return true;
                    case R.id.copyPrevDayButton:
                        // Only exceptions thrown while starting the action are logged here, with
                        // false returned. Errors inside the worker threads are handled by those
                        // threads.
                        try {
                            copyPreviousDay();
                        } catch (final Exception e) {
                            Log.e("Diary", e.getMessage() != null ? e.getMessage() : "R.id.copyPrevDayButton - error");
                            return false;
                        }
                        return true;
                    case R.id.completedButton:
                        try {
                            markDayCompleted(true, "");
                        } catch (final Exception e) {
                            Log.e("Diary", e.getMessage() != null ? e.getMessage() : "R.id.completedButton - error");
                            return false;
                        }
                        return true;

                    case R.id.incompletedButton:
                        try {
                            markDayCompleted(false, "");
                        } catch (final Exception e) {
                            Log.e("Diary", e.getMessage() != null ? e.getMessage() : "R.id.incompletedButton - error");
                            return false;
                        }
                        return true;
                    case R.id.logoutButton:
                        getHomeActivity().logout();
                        return true;
                }

                // Ids not matched above still count as handled.
                return true;
            }
        });

        popup.show();
    }

    /**
     * The dialog gets the shared diary, the copy buffer and the target entries. Its callback
     * decides the multi-select flags and then reloads. exitMulti only sets the field to false, and
     * the layout itself is restored when updateUI later calls setMultiselect(multiselect).
     */
    private void showDiaryItemDialog(DiaryItemType type, List<DiaryEntry> diaryEntries, DiaryEntry entry, boolean exitMulti) {
        DiaryItemDialog diaryItemDialog = new DiaryItemDialog(getHomeActivity(), type, FenrovoApplication.getDiary(), copyBuffer, diaryEntries, new Utils.GeneralCallbackTyped<Integer>() {
            @Override
            public void onFinished(Integer id) {
                if (getHomeActivity() != null) {
                    if (exitMulti) {
                        multiSelectAction = true;
                        multiselect = false;
                    } else {
                        multiSelectAction = false;
                    }
                    // A finish with the copy layout's id means the dialog filled the copy buffer,
                    // so a later paste passes copyCurrentDay as false.
                    if (id != null && id == R.id.copyLayout) {
                        copyCurrentDay = false;
                    }
                    loadDiary();
                }
            }
        }, entry);
        diaryItemDialog.show();
    }

    /**
     * Copies the previous calendar day's entries into the current day on a worker thread, then
     * reloads. Calendar.add handles month and year boundaries, so the first day of a month copies
     * from the last day of the month before. loadDiary can be called from this thread because it
     * posts its UI work itself.
     */
    public void copyPreviousDay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(FenrovoApplication.getCurDay().toDate());
                    cal.add(Calendar.DATE, -1);
                    FenrovoQuery.copyFrom(new Day(cal.getTime()), FenrovoApplication.getCurDay());
                    loadDiary();
                } catch (Exception e) {
                    Crondroid.handleError(getHomeActivity(), "", e);
                }
            }
        }).start();
    }

    /**
     * Asks Utils for the current order value for the shared diary's group.
     */
    private int getOrder() {
        return Utils.getCurrentOrderForGroup(FenrovoApplication.getDiary());
    }

    /**
     * Shows the progress dialog on the UI thread, then sends the completed flag to the server on a
     * worker thread. Only after the server call succeeds does it update the local flag, redraw,
     * and switch the more-button icon. On failure the dialog is dismissed and the error reported.
     */
    public void markDayCompleted(final boolean completed, final String willAddItem) {
        getHomeActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = Crondroid.dismissAndShow(dialog, getHomeActivity(), "", "Loading...", true);
            }
        });

        new Thread(new Runnable() {
            public void run() {
                try {
                    FenrovoQuery.markDayCompleted(FenrovoApplication.getCurDay(), completed);
                    getHomeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Crondroid.dismiss(dialog);
                            FenrovoApplication.getDiary().setCompleted(completed);
                            adapter.notifyDataSetChanged();
                            setActionButtonState();
                            if (!completed && !willAddItem.equals("gotoAddDiaryItemsScreen")
                                    && !willAddItem.equals("addServing")) {
                                willAddItem.equals("addExercise");
                            }
                        }
                    });
                } catch (final Exception e) {
                    Crondroid.dismissProgressAndHandleError(dialog, getHomeActivity(), "", e);
                }
            }
        }).start();
    }

    // get the current year, month and day
    private void changeDate() {
        // The picker opens on today's date, not on the diary's current day. The chosen year, month
        // and day are written into this same Calendar, which keeps the current time of day.
        final Calendar c = Calendar.getInstance();

        new DatePickerDialog(getHomeActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        Day day = new Day(c.getTime());
                        // Nothing happens when the picked day equals the current day; a null
                        // current day always counts as a change.
                        if ((FenrovoApplication.getCurDay() == null || !FenrovoApplication.getCurDay().equals(day))) {
                            FenrovoApplication.setCurDay(day);
                            displayDiaryForDay();
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Starts the load, then labels the date from getCurDay right away without waiting for the
     * load. Tablets get the long date format and other devices the medium one.
     */
    private synchronized void displayDiaryForDay() {
        loadDiary();
        if (Utils.isValidActivity(getHomeActivity()) && Crondroid.isTablet(getHomeActivity())) {
            dateLabel.setText(DateFormat.getLongDateFormat(getHomeActivity()).format(FenrovoApplication.getCurDay().getTime()));
        } else {
            dateLabel.setText(DateFormat.getMediumDateFormat(getHomeActivity()).format(FenrovoApplication.getCurDay().getTime()));
        }
    }

    /**
     * Moves the shared current day forward one calendar day, then loads and relabels it;
     * viewPrevDay below does the same one day back.
     */
    private void viewNextDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(FenrovoApplication.getCurDay().toDate());
        cal.add(Calendar.DATE, 1);
        FenrovoApplication.setCurDay(new Day(cal.getTime()));
        displayDiaryForDay();
    }

    private void viewPrevDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(FenrovoApplication.getCurDay().toDate());
        cal.add(Calendar.DATE, -1);
        FenrovoApplication.setCurDay(new Day(cal.getTime()));
        displayDiaryForDay();
    }

    /**
     * Sends the day, the entry's order, the exercise and its activity. The EDIT_EXERCISE result
     * replaces the entry in memory in onActivityResult.
     */
    private void startAddExerciseActivity(Exercise exercise, ExActivity activity) {
        if (Utils.isValidActivity(getHomeActivity())) {
            Intent intent = new Intent(getHomeActivity(), ActivitiesActivity.class);
            intent.putExtra("day", FenrovoApplication.getCurDay());
            intent.putExtra("order", exercise.getOrder());
            intent.putExtra("exercise", exercise);
            intent.putExtra("activity", activity);
            intent.putExtra("FromWhere", Crondroid.EDIT_EXERCISE);
            startActivityForResult(intent, Crondroid.EDIT_EXERCISE);
        }
    }

    /**
     * The EDIT_SERVING result always triggers a full reload in onActivityResult.
     */
    private void gotoServingsActivity(Food f, Serving serving) {
        if (Utils.isValidActivity(getHomeActivity())) {
            Intent i = new Intent(getHomeActivity(), ServingsActivity.class);
            i.putExtra("day", FenrovoApplication.getCurDay());
            i.putExtra("order", serving.getOrder());
            i.putExtra("food", f);
            i.putExtra("serving", serving);
            i.putExtra("FromWhere", Crondroid.EDIT_SERVING);
            startActivityForResult(i, Crondroid.EDIT_SERVING);
        }
    }

    /**
     * Unlike the two launchers above, this one does not check whether the host activity is valid
     * first.
     */
    private void editBiometric(Biometric diaryEntry) {
        Intent i = new Intent(getHomeActivity(), AddBiometricActivity.class);
        i.putExtra("day", FenrovoApplication.getCurDay());
        i.putExtra("order", diaryEntry.getOrder());
        i.putExtra("FromWhere", Crondroid.EDIT_BIOMETRIC);
        i.putExtra("biometric", diaryEntry);
        startActivityForResult(i, Crondroid.EDIT_BIOMETRIC);
    }

    /**
     * The edit flag picks both the FromWhere extra and the request code. A VIEW_NOTE result
     * matches neither branch in onActivityResult and only leads to a redraw.
     */
    private void editOrViewNote(Note diaryEntry, boolean edit) {
        Intent i = new Intent(getHomeActivity(), AddNoteActivity.class);
        i.putExtra("day", FenrovoApplication.getCurDay());
        i.putExtra("order", diaryEntry.getOrder());
        i.putExtra("FromWhere", edit ? Crondroid.EDIT_NOTE : Crondroid.VIEW_NOTE);
        i.putExtra("note", diaryEntry);
        startActivityForResult(i, edit ? Crondroid.EDIT_NOTE : Crondroid.VIEW_NOTE);
    }

    /**
     * pos indexes getEntries(), which includes group headers, and is read again when the task
     * runs.
     */
    public void deleteEntry(int pos) {
        new DeleteEntryTask().execute(pos);
    }

    /**
     * Builds the entry list and dialog type for the swiped row and opens the item dialog without
     * leaving multi-select.
     */
    public void optionEntry(int pos) {
        DiaryEntry entry = FenrovoApplication.getDiary().getEntries().get(pos);
        List<DiaryEntry> diaryEntries = new ArrayList<>();
        DiaryItemType type;
        if (entry instanceof DiaryGroup) {
            // only get all entries if clicked on a group
            diaryEntries.add(entry);
            type = DiaryItemType.GROUP;
            // A group takes its header plus every following entry up to the next header. Example:
            // with [G0, A, B, G1, C], pos 0 gives [G0, A, B].
            for (int x = pos + 1; x < FenrovoApplication.getDiary().getEntries().size() && !(FenrovoApplication.getDiary().getEntries().get(x) instanceof DiaryGroup); x++) {
                diaryEntries.add(FenrovoApplication.getDiary().getEntries().get(x));
            }

        } else if (entry instanceof Serving) {
            Serving serving = (Serving) entry;
            // Recipe servings get ITEM_RECIPE; a serving whose food is null falls back to ITEM.
            type = serving.getFood() != null && serving.getFood().isRecipe() ? DiaryItemType.ITEM_RECIPE : DiaryItemType.ITEM;
            diaryEntries.add(entry);
        } else {
            diaryEntries.add(entry);
            type = DiaryItemType.ITEM;
        }
        showDiaryItemDialog(type, diaryEntries, entry, false);
    }

    /**
     * Fills each group header's total only when the "gold", "DG_ON" and "DG_KCAL" preferences all
     * hold. The nutrient comes from the "DN" preference, which defaults to calories, and an
     * unknown id yields null and skips the update.
     */
    private void updateDiaryGroupCalories(Diary diary) {
        if (diary == null) {
            return;
        }
        DiaryGroup groups[] = diary.getDiaryGroups();
        if (FenrovoQuery.getBooleanPref("gold", false) &&
                FenrovoQuery.getBooleanPref("DG_ON", false) &&
                FenrovoQuery.getBooleanPref("DG_KCAL", true)) {
            NutrientInfo nutrient = NutrientInfo.get(FenrovoQuery.getIntPref("DN", NutrientInfo.CALORIES));
            if (nutrient != null) {
                for (int i = 0; i < groups.length; i++) {
                    double sum = 0.0d;

                    for (DiaryEntry entry : diary.getDiaryEntries()) {
                        // Group index i is matched against DiaryGroup.getGroup(entry), so groups
                        // are assumed to use ids 0 to length−1.
                        if (DiaryGroup.getGroup(entry) == i) {
                            if (entry instanceof Serving) {
                                Serving s = (Serving) entry;

                                // Servings add the chosen nutrient. Other entries that have
                                // calories add them only when that nutrient is calories; for
                                // example, with another nutrient chosen, an exercise adds 0.
                                sum += s.getNutrientAmount(nutrient.getId());
                            } else if (entry.hasCalories()) {
                                if (nutrient.getId() == NutrientInfo.CALORIES) {
                                    // only applies to energy
                                    sum += entry.getCalories();
                                }
                            }
                        }
                    }
                    // A group with no matching entries is set to 0.0.
                    groups[i].setNutrientAmount(sum);
                }
            }
        }
    }

    /**
     * Pushes the diary and current day to the summary pager, then recomputes the group totals.
     */
    private void updateSummary() {
        Diary diary = FenrovoApplication.getDiary();
        if (diary != null) {
            diarySummaryPagerAdapter.updateSummary(diary, FenrovoApplication.getCurDay());
            updateDiaryGroupCalories(diary);
        }
    }

    /**
     * Redraws, makes the list visible, updates the summary and totals, then redraws again so the
     * new totals are shown.
     */
    private void refreshEntries() {
        adapter.notifyDataSetChanged();
        setDiaryPane();
        updateSummary();
        adapter.notifyDataSetChanged();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setRefreshActionButtonState(boolean refreshing) {
        loading = refreshing;
        if (Utils.isValidActivity(getHomeActivity())) {
            getHomeActivity().setProgressBarIndeterminate(loading);
        }
    }

    /**
     * A check icon marks a completed day; otherwise the more button shows vertical dots.
     */
    void setActionButtonState() {
        if (FenrovoApplication.getDiary().getCompleted()) {
            moreButtonImage.setImageResource(R.drawable.diary_check_done);
        } else {
            moreButtonImage.setImageResource(R.drawable.more_dots_vertical);
        }
    }

    /**
     * Entry point for every reload. The guard drops calls while a load is running, and lastRefresh
     * is stamped when the load is requested, not when it completes.
     */
    public void loadDiary() {
        if (!loadingDiary && Utils.isValidActivity(getHomeActivity())) {
            loadingDiary = true;
            lastRefresh = System.currentTimeMillis();
            // Posted through safeRunOnUIThread, so it can be called from worker threads such as
            // copyPreviousDay's.
            Utils.safeRunOnUIThread(getHomeActivity(), new Runnable() {
                @Override
                public void run() {
                    setRefreshActionButtonState(true);
                    Crondroid.dismiss(dialog);
                    if (Utils.isValidActivity(getHomeActivity())) {
                        dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...", true);
                    }
                    try {
                        // Runs the Google Fit sync only when the user is marked as connected and
                        // the last signed-in account still has the fitness permissions. Otherwise
                        // a stale "connected" flag is cleared and the diary is fetched directly.
                        if (FenrovoApplication.get().getCurrentUser().isConnectedToGoogleFit() && GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(getActivity()), GoogleFitManager.getFitnessOptions())) {
                            GoogleFitManager.runGoogleFit((MainActivity) getActivity(), dialog);
                        } else {
                            if (FenrovoApplication.get().getCurrentUser().isConnectedToGoogleFit()) {
                                FenrovoApplication.get().getCurrentUser().setConnectedToGoogleFit(false);
                            }
                            updateUIWithLoadDiary();
                        }
                    } catch (Exception e) {
                        // A failure here clears the guard so that later loads are not blocked.
                        loadingDiary = false;
                        Crondroid.dismissProgressAndHandleError(dialog, getHomeActivity(), "", e);
                    }
                }
            });
        }
    }

    /**
     * With a null Diary it only re-applies the layout, flags, summary and totals; with a fetched
     * Diary it first copies its data into the shared diary. All of this work is posted to the UI
     * thread.
     */
    public void updateUI(final Diary d) {
        if (Utils.isValidActivity(getHomeActivity())) {
            getHomeActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Utils.isValidActivity(getHomeActivity())) {
                        if (adapter != null) {
                            // Re-applies the current multi-select value to the layout. This is how
                            // a dialog that set multiselect to false actually leaves the mode.
                            setMultiselect(multiselect);
                        }
                        // UPDATE MEMORY INSTANCE
                        if (d != null && FenrovoApplication.getDiary() != null) {
                            // Copies in place into the shared instance that the adapter is bound
                            // to. Both the display list (getEntries) and the plain entry list are
                            // refilled, along with the summary, completed flag and day metadata.
                            FenrovoApplication.getDiary().setSummary(d.getSummary());
                            FenrovoApplication.getDiary().setCompleted(d.getCompleted());
                            FenrovoApplication.getDiary().setDiaryEntries(d.getDiaryEntries());
                            FenrovoApplication.getDiary().getEntries().clear();
                            FenrovoApplication.getDiary().getEntries().addAll(d.getEntries());
                            FenrovoApplication.getDiary().getDiaryEntries().clear();
                            FenrovoApplication.getDiary().getDiaryEntries().addAll(d.getDiaryEntries());
                            notifyAdapter();
                            FenrovoApplication.getDiary().setCompleted(d.getCompleted());
                            FenrovoApplication.getDiary().setDayInfoMeta(d.getDayInfoMeta());
                        }
                        // Button states are updated and the entries refreshed before the progress
                        // dialog is dismissed.
                        setRefreshActionButtonState(false);
                        setActionButtonState();
                        refreshEntries();
                        Crondroid.dismiss(dialog);
                    }
                }
            });
        } else {
            Crondroid.dismiss(dialog);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the shared progress dialog before the fragment is destroyed.
        Crondroid.dismiss(dialog);
        super.onDestroy();
    }

    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Entering multi-select hides the bottom bar, more button, calendar and lrtListView2 layout,
     * shows the multi-select bar, and anchors the list below lrtCalendar. Leaving reverses this
     * and anchors the list below the bottom bar; addRule replaces the earlier BELOW anchor.
     */
    public void setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) diaryListContainer.getLayoutParams();

        if (multiselect) {
            widgetHolder.setVisibility(View.GONE);
            moreButtonLayout.setVisibility(View.GONE);
            calendarLayout.setVisibility(View.GONE);
            multiSelectDiaryLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.lrtCalendar);
        } else {
            // The bottom bar returns only when nutrient information is not hidden, the same rule
            // buildLayout uses.
            if (!FenrovoQuery.isNutrientInformationHidden()) {
                widgetHolder.setVisibility(View.VISIBLE);
            }
            moreButtonLayout.setVisibility(View.VISIBLE);
            calendarLayout.setVisibility(View.VISIBLE);
            multiSelectDiaryLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.bottomBarHolder);
        }
        adapter.setMultiSelect(multiselect);
        notifyAdapter();
    }

    public boolean inMultiSelectMode() {
        return multiselect;
    }

    public boolean isMultiSelectAction() {
        return multiSelectAction;
    }

    public void setMultiSelectAction(boolean multiSelectAction) {
        this.multiSelectAction = multiSelectAction;
    }

    /**
     * Returns the live list, so callers that clear it or add to it change this fragment's buffer.
     */
    public List<DiaryEntry> getCopyBuffer() {
        return copyBuffer;
    }

    /**
     * Taps do nothing in multi-select mode or on Google Fit entries. On completed days servings,
     * exercises and biometrics cannot be opened, and notes open view-only; tapping a group header
     * makes it the active group.
     */
    AdapterView.OnItemClickListener diaryEntryClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
            final Diary diary = FenrovoApplication.getDiary();
            if (!DiaryFragmentV2.this.multiselect) {
                final DiaryEntry entry = (DiaryEntry) listBox.getItemAtPosition(pos);
                if (!Utils.isGoogleFitEntry(entry)) {
                    if (entry instanceof Serving && !diary.getCompleted()) {
                        // The list position is stored before the serving screen opens, and the
                        // food lookup runs off the UI thread.
                        diary.setSelectedDiaryEntryIndex(pos);
                        // The food lookup runs off the UI thread. If the lookup fails, the error
                        // is reported.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    final Food f = FenrovoQuery.getFood(((Serving) entry).getFoodId());
                                    getHomeActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            gotoServingsActivity(f, (Serving) entry);
                                        }
                                    });
                                } catch (Exception e) {
                                    Crondroid.handleError(getHomeActivity(), "", e);
                                }
                            }
                        }).start();
                    } else if (entry instanceof Exercise && !diary.getCompleted()) {
                        // The activity id is read on the UI thread; the lookup then runs on a
                        // worker thread, and the screen opens back on the UI thread.
                        final int activityId = ((Exercise) entry).getActivityId();
                        diary.setSelectedDiaryEntryIndex(pos);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    final ExActivity act = FenrovoQuery.getActivity(activityId);
                                    getHomeActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            startAddExerciseActivity((Exercise) entry, act);
                                        }
                                    });
                                } catch (Exception e) {
                                    Crondroid.handleError(getHomeActivity(), "", e);
                                }
                            }
                        }).start();
                    } else if (entry instanceof Biometric && !diary.getCompleted()) {
                        diary.setSelectedDiaryEntryIndex(pos);
                        editBiometric((Biometric) entry);
                    } else if (entry instanceof Note) {
                        diary.setSelectedDiaryEntryIndex(pos);
                        editOrViewNote((Note) entry, !diary.getCompleted());
                    } else if (entry instanceof DiaryGroup) {
                        // This active group is the paste target used by the Paste menu item.
                        diary.setActiveGroupId(DiaryGroup.getGroup(entry));
                    }
                    // Redraws after any tap that got this far, for example to show a newly active
                    // group.
                    adapter.notifyDataSetChanged();
                }
            }
        }

    };

    @Override
    protected MainActivity getHomeActivity() {
        // Narrows the base class's activity to MainActivity; every use in this file relies on that
        // cast holding.
        return (MainActivity) super.getHomeActivity();
    }

    /**
     * Deletes one entry by list position. The list is disabled while the task runs, the position
     * is returned on success and −1 on failure, and the day reloads only after a success.
     */
    class DeleteEntryTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
            listBox.setEnabled(false);
            dialog = Crondroid.dismissAndShow(dialog, getHomeActivity(), "", "Deleting Entry...", true);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                int pos = params[0];
                // The entry is fetched by position on the background thread, so the position must
                // still be valid when the task runs.
                DiaryEntry entry = FenrovoApplication.getDiary().getEntries().get(pos);
                FenrovoQuery.deleteEntry(entry);
                // Called with the deleted entry once the server delete succeeds.
                AddBiometricActivity.getNewUpdatedWeightIfApplicable(entry);
                return pos;
            } catch (Exception e) {
                Crondroid.handleError(getHomeActivity(), "", e);
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Crondroid.dismiss(dialog);
            try {
                FenrovoApplication.getDiary();
                // Reloads only on success; the list is enabled again in every case.
                if (result != null && result != -1) {
                    loadDiary();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            listBox.setEnabled(true);
        }
    }

    /**
     * Persists a drag-and-drop order. onPreExecute, on the UI thread, rebuilds the diary's lists
     * and renumbers the entries. doInBackground sends only the entries whose order changed, and
     * onPostExecute recomputes the group totals and re-enables the list.
     */
    class MoveEntryTask extends AsyncTask<Void, Void, Void> {
        final List<DiaryEntry> diryList;

        public MoveEntryTask() {
            diryList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            listBox.setEnabled(false);
            dialog = Crondroid.dismissAndShow(dialog, getHomeActivity(), "", "Moving Entry...", true);
            // The current order is snapshotted first, because both diary lists are cleared and
            // then rebuilt from that snapshot.
            List<DiaryEntry> entries = new ArrayList<>(FenrovoApplication.getDiary().getEntries());
            FenrovoApplication.getDiary().getEntries().clear();
            FenrovoApplication.getDiary().getDiaryEntries().clear();

            int groupId = 0;
            int order = 0;
            // Order numbering restarts at each group header. Example: [G1, A, B] with group id 1
            // gives A toOrder(1,1) and B toOrder(1,2). Entries placed before any header use group
            // 0.
            for (DiaryEntry entry : entries) {
                if (entry instanceof DiaryGroup) {
                    groupId = DiaryGroup.getGroup(entry);
                    FenrovoApplication.getDiary().getEntries().add(entry);
                    order = 0;
                } else {
                    order++;
                    int curOrder = DiaryGroup.toOrder(groupId, order);

                    // Only entries whose computed order differs from their stored order go into
                    // the upload list.
                    if (entry.getOrder() != curOrder) {
                        entry.setOrder(curOrder);
                        diryList.add(entry);
                    }
                    // Group headers are added to getEntries() directly; other entries go through
                    // diary.addEntry.
                    FenrovoApplication.getDiary().addEntry(entry);
                }
            }
            refreshEntries();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A failed upload is reported, but the new local order is kept.
                FenrovoQuery.apiV2("update_order", new JSONObject()
                        .put("diaryEntries", FenrovoQuery.diaryEntriesToJSONArray(diryList))
                );
            } catch (Exception e) {
                Crondroid.handleError(getHomeActivity(), "", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Crondroid.dismiss(dialog);
            if (getHomeActivity() != null) {
                updateDiaryGroupCalories(FenrovoApplication.getDiary());
            }
            adapter.notifyDataSetChanged();
            listBox.setEnabled(true);
        }
    }

    // Message timer when app is open and user is on diary fragment
    private void startMessageTimer() {
        // On each tick, and only while the user is logged in, the activity is valid and the
        // fragment is attached, pending messages are processed. POPUP shows a popup and
        // DATA_CHANGED reloads the current day; other types are ignored.
        messageTimer = MessageTimer.createMessageTimer(messageTimer, new TimerTask() {
            @Override
            public void run() {
                if (FenrovoApplication.get().getCurrentUser().isLoggedIn() && Utils.isValidActivity(getHomeActivity()) && isAdded()) {
                    PollingService.processMessages(getHomeActivity(), new Utils.GeneralCallbackTyped<Message.Type>() {
                        @Override
                        public void onFinished(Message.Type messageType) {
                            if (Utils.isValidActivity(getHomeActivity())) {
                                switch (messageType) {
                                    case POPUP:
                                        showPopup();
                                        break;
                                    case DATA_CHANGED:
                                        displayDiaryForDay();
                                        break;

                                }
                            }
                        }
                    });
                }
            }
        }, 15000L, 15000L);
    }

    private void showPopup() {
        try {
            // The popup data is read from shared preferences under the POPUP type's name, with
            // "false" as the fallback value.
            PopupDialog.showPopupIfApplicable(new PopupHolder(SharePref.getString(FenrovoApplication.get(), Message.Type.POPUP.name(), "false")), getHomeActivity(), getFragmentManager());
        } catch (Exception e) {
            // Do not crash the timer on exception.
        }
    }

    // UPDATE UI AFTER FETCHING FROM SERVER
    public void updateUIWithLoadDiary() {
        // Fetches the current day's diary on a worker thread and hands it to updateUI. The load
        // guard is cleared on every outcome, and a null current day just dismisses the dialog.
        // Only QueryException is caught here.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (FenrovoApplication.getCurDay() != null) {
                        Diary d = FenrovoQuery.loadDiary(FenrovoApplication.getCurDay());
                        loadingDiary = false;
                        updateUI(d);
                    } else {
                        loadingDiary = false;
                        Crondroid.dismiss(dialog);
                    }
                } catch (QueryException e) {
                    loadingDiary = false;
                    Crondroid.dismissProgressAndHandleError(dialog, getHomeActivity(), "", e);
                }
            }
        }).start();
    }
}
