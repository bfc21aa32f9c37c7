/*
 * Shows three swipeable chart pages (calories, one biometric metric, and one nutrient), each drawn
 * by loading a server chart page into a WebView with the page's date range and choices in the
 * query string. Every showData call rereads all options from SharePref through getData, turns the
 * date-range preset into start and end Days with decideDateRange, and refreshes button and date
 * labels. The current page index is kept in the parent TrendsContainerFragment: onResume reads it
 * and the page-change listener writes it. showPage puts up a progress dialog on the UI thread,
 * runs the page's work on a new thread, and posts the WebView load back to the UI thread. Metric
 * and nutrient picks go through SingleChoiceActivity and are saved in onActivityResult.
 */
package com.fenrovo.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.GoldActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.SingleChoiceActivity;
import com.fenrovo.android.activities.TrendsOptionsActivity;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.model.CaloriesConsumed;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Metric;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Unit;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click listener for the buttons and settings icons that the pager adapter wires
 * up while it inflates each page.
 */
public class TrendsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These views belong to pages inflated in ChartsViewPagerAdapter.instantiateItem, so they stay
     * null until that page has been created; the label code checks each one for null before use.
     */
    WebView macrosChart, biometricChart, nutrientChart;
    ViewPager pager;
    CirclePageIndicator indicator;
    ChartsViewPagerAdapter adapter;
    Button btnMetric, btnUnit, btnNutrient;
    TextView tvFromDate0, tvFromDate1, tvFromDate2, tvToDate0, tvToDate1, tvToDate2;
    ImageView ivCcSettings, ivBiSettings, ivNuSettings;
    /**
     * Base address of the chart page; each show*Page method appends its own query string, starting
     * with chartType and the start and end days.
     */
    private final String chartUrl = FenrovoQuery.server("https://charts.nutrition.example/") + "mobileCharts.jsp";
    /**
     * Read by the adapter's getCount and by the guards in showPage; onResume raises it from 2 to 3
     * before attaching the adapter, so all three pages can be reached.
     */
    private int pageCount = 2;
    /**
     * Each *SelectedDaysDisplayed value indexes the types array to choose the queryType parameter:
     * 0 gives All, 1 NonEmpty, 2 Complete.
     */
    private int ccSelectedDaysDisplayed = 0; private int biSelectedDaysDisplayed = 0; private int nuSelectedDaysDisplayed = 0;
    /**
     * Derived from nuNutrientIndex whenever the sorted nutrient list is long enough; until then it
     * keeps CALORIES.
     */
    int nuNutrientId  = NutrientInfo.CALORIES;
    /**
     * These are list positions, not ids: biMetricIndex into Metric.getMetrics(), biUnitIndex into
     * that metric's units, and nuNutrientIndex into the name-sorted nutrient list. Out-of-range
     * metric and unit indexes are reset to 0 where used, and 25 matches the SharePref default in
     * getData.
     */
    int biMetricIndex, biUnitIndex, nuNutrientIndex = 25;
    boolean ccIncludeToday, biIncludeToday, nuIncludeToday, biZoomToFit, nuZoomToFit;
    /**
     * Preset indexes 0 to 8 for decideDateRange; any other value makes getData fall back to stored
     * custom start and end dates.
     */
    int ccSelectedDateRange, biSelectedDateRange, nuSelectedDateRange;
    private Day ccStartDate, ccEndDate, biStartDate, biEndDate, nuStartDate, nuEndDate;
    List<CaloriesConsumed> macrosData = null;
    List<NutrientInfo> nutrientList = null;
    String[] types = {"All", "NonEmpty", "Complete"};
    ProgressDialog dialog = null;
    /**
     * Kept so onResume can remove the previous listener before adding a new one; otherwise every
     * resume would stack another listener and each swipe would load charts repeatedly.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = null;

    public TrendsFragment() { }

    /**
     * Only finds the pager and indicator and builds the adapter; the page views themselves come
     * later from instantiateItem.
     */
    void setupViews(View v){
        pager = (ViewPager)v.findViewById(R.id.pager);
        indicator = (CirclePageIndicator)v.findViewById(R.id.indicator);
        adapter = new ChartsViewPagerAdapter(getHomeActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before setAdapter so the adapter reports three pages as soon as it is attached.
        pageCount = 3;
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setFillColor(Color.parseColor("#27ae61"));
        indicator.setPageColor(Color.parseColor("#DDDDDD"));
        indicator.setStrokeWidth(0);
        indicator.setRadius(getHomeActivity().getResources().getDimensionPixelSize(R.dimen.circle_indicator_radius));
        // The page index lives in the parent container so it outlasts this fragment's view; the
        // cast requires the parent fragment to be a TrendsContainerFragment.
        TrendsContainerFragment trendsCont = (TrendsContainerFragment) getParentFragment();
        int pageNum = trendsCont.getTrendsUI().curPageNum;
        pager.setCurrentItem(pageNum);
        if(pageChangeListener != null)
            pager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Recording the position first matters, because showData(true) reads curPageNum
                // from the parent to decide which chart to load.
                TrendsContainerFragment trendsCont = (TrendsContainerFragment) getParentFragment();
                trendsCont.getTrendsUI().curPageNum = pos;
                showData(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);

        // Loads the chart for the restored page and, through getData, rereads every option, so
        // changes saved in TrendsOptionsActivity appear when the user comes back here.
        showData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trends, container, false);
        setupViews(v);
        return v;
    }

    //--------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // All three settings icons lead to gotoOptions, which picks the options screen by the
        // current page rather than by the icon that was clicked.
        if(v.getId() == R.id.btn_metric) {
            choiceMetric();
        } else if(v.getId() == R.id.btn_unit) {
            showMenu(v);
        } else if(v.getId() == R.id.btn_nutrient) {
            choiceNutrient();
        } else if(v.getId() == R.id.iv_cc_setting) {
            gotoOptions();
        } else if(v.getId() == R.id.iv_bi_setting) {
            gotoOptions();
        } else if(v.getId() == R.id.iv_nu_setting) {
            gotoOptions();
        }
    }

    /**
     * Sends the name-sorted nutrientList as an array, so the index SingleChoiceActivity returns
     * lines up with the positions nuNutrientIndex uses; does nothing until showData has built the
     * list.
     */
    void choiceNutrient(){
        if(nutrientList == null) return;
        final Object[] arr = nutrientList.toArray();
        Intent intent = new Intent(getHomeActivity(), SingleChoiceActivity.class);
        intent.putExtra("title", "Nutrients");
        intent.putExtra("list", arr);
        intent.putExtra("selected", nuNutrientIndex);
        intent.putExtra("convertor", new NutrientInfoRepresentator());
        startActivityForResult(intent, Crondroid.PICK_NUTRIENT);
        getHomeActivity().overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
    }

    /**
     * Runs the metric query on a new thread and posts only the picker launch back to the UI
     * thread; a QueryException is passed to Crondroid.handleError from that background thread.
     */
    void choiceMetric(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Collection<Metric> col = FenrovoQuery.getMetrics();
                    final Object[] arr = col.toArray();
                    getHomeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getHomeActivity(), SingleChoiceActivity.class);
                            intent.putExtra("title", "Metrics");
                            // Arrays are Serializable, so this cast makes putExtra pick its
                            // Serializable overload for the metric array.
                            intent.putExtra("list", (Serializable) arr);
                            intent.putExtra("selected", biMetricIndex);
                            intent.putExtra("convertor", new MetricRepresentator());
                            startActivityForResult(intent, Crondroid.PICK_METRIC);
                            getHomeActivity().overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
                        }
                    });
                } catch (QueryException e) {
                    Crondroid.handleError(getHomeActivity(), "", e);
                }
            }
        }).start();
    }

    /**
     * Builds a popup of the current metric's units with the stored unit checked. Both indexes are
     * clamped first, e.g. a stored unit index of 3 on a metric with two units becomes 0.
     */
    void showMenu(View v){
        List<Metric> metrics = Metric.getMetrics();
        if(metrics.isEmpty())
            return;
        if(biMetricIndex >= metrics.size() )
            biMetricIndex = 0;
        Metric metric = metrics.get(biMetricIndex);
        final Unit[] units = metric.getUnits();
        if(biUnitIndex >= units.length)
            biUnitIndex = 0;
        PopupMenu menu = new PopupMenu(getHomeActivity(), v);
        Menu m = menu.getMenu();
        for(int i = 0; i < units.length; i++){
            // Item ids are the unit ids, so the click handler finds the chosen position by
            // matching ids.
            MenuItem item = m.add(Menu.NONE, units[i].getId(), Menu.NONE, units[i].getName());
            if(i == biUnitIndex) item.setChecked(true);
        }
        // Makes the group exclusive, so only one unit shows a check mark.
        m.setGroupCheckable(Menu.NONE, true, true);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                for(int i = 0; i < units.length; i++){
                    Unit u = units[i];
                    if(id == u.getId()) {
                        // Choosing the unit that is already selected returns early and avoids
                        // reloading the chart.
                        if(i == biUnitIndex) return true;
                        biUnitIndex = i;
                        btnUnit.setText(u.getName());
                        // Saved before showData because showData calls getData, which reloads
                        // biUnitIndex from SharePref; saving afterwards would let the old value
                        // come back.
                        SharePref.putInt(getHomeActivity(), TrendsOptionsActivity.BI_UNIT_INDEX, biUnitIndex);
                        showData(true);
                        break;
                    }
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * Subtracts offset days through Calendar, so the result rolls back across month and year ends;
     * offset 1 gives the day before, and a negative offset moves forward.
     */
    Day getDayByDiff(Day today, int offset){
        Calendar d = Calendar.getInstance();
        d.setTime(today.toDate());
        d.add(Calendar.DATE, -offset);
        return new Day(d.getTime());
    }

    /**
     * Maps a preset index to an inclusive start and end pair: for an N-day preset the start is end
     * minus N-1 days. E.g. index 1 with isToday true gives end = today and start = 13 days
     * earlier, 14 days counting both ends. With isToday false the whole window shifts back one day
     * to end yesterday.
     */
    HashMap<String, Day> decideDateRange(int selectedIndex, boolean isToday){
        Day startday = null;
        Day endday = null;
        HashMap<String, Day> map = new HashMap<>();

        if(selectedIndex == 0){
            // Last 7 days
            if(isToday){
                // today and past 6 days
                endday = Day.today();
                startday = getDayByDiff(endday, 6);
            } else {
                // yesterday and past 6 days
                endday = getDayByDiff(Day.today(), 1);
                startday = getDayByDiff(endday, 6);
            }
        } else if(selectedIndex == 1){
            // Last 14 days
            if(isToday){
                // today and past 13 days
                endday = Day.today();
                startday = getDayByDiff(endday, 13);
            } else {
                // yesterday and past 13 days
                endday = getDayByDiff(Day.today(), 1);
                startday = getDayByDiff(endday, 13);
            }
        } else if(selectedIndex == 2){
            // Last 21 days
            if(isToday){
                // today and past 20 days
                endday = Day.today();
                startday = getDayByDiff(endday, 20);
            } else {
                // yesterday and past 20 days
                endday = getDayByDiff(Day.today(), 1);
                startday = getDayByDiff(endday, 20);
            }
        } else if(selectedIndex == 3){
            // Last 28 days
            if(isToday){
                // today and past 27 days
                endday = Day.today();
                startday = getDayByDiff(endday, 27);
            } else {
                // yesterday and past 27 days
                endday = getDayByDiff(Day.today(), 1);
                startday = getDayByDiff(endday, 27);
            }
        } else if(selectedIndex == 4){
            // Last 56 days
            if(isToday){
                // today and past 55 days
                endday = Day.today();
                startday = getDayByDiff(endday, 55);
            } else {
                // yesterday and past 55 days
                endday = getDayByDiff(Day.today(), 1);
                startday = getDayByDiff(endday, 55);
            }
        } else if(selectedIndex == 5){
            // Last 90 days
            if(isToday){
                // today and past 89 days
                endday = Day.today();
                startday = getDayByDiff(endday, 89);
            } else {
                // yesterday and past 89 days
                endday = getDayByDiff(Day.today(), 1);
                startday = getDayByDiff(endday, 89);
            }
        }  else if(selectedIndex == 6){
            // Last 180 days
            if(isToday){
                // today and past 179 days
                endday = Day.today();
                startday = getDayByDiff(endday, 179);
            } else {
                // yesterday and past 179 days
                endday = getDayByDiff(Day.today(), 1);
                startday = getDayByDiff(endday, 179);
            }
        }  else if(selectedIndex == 7){
            // Last 365 days
            if(isToday){
                // today and past 364 days
                endday = Day.today();
                startday = getDayByDiff(endday, 364);
            } else {
                // yesterday and past 364 days
                endday = getDayByDiff(Day.today(), 1);
                startday = getDayByDiff(endday, 364);
            }
        }  else if(selectedIndex == 8){
            // All time
            if(isToday){
                // today
                endday = Day.today();
                // All time uses a fixed early start day instead of an offset; only the end depends
                // on isToday.
                startday = new Day("1900-01-01");
            } else {
                // yesterday
                endday = getDayByDiff(Day.today(), 1);
                startday = new Day("1900-01-01");
            }
        }
        // For an index outside 0 to 8 neither day is set and the map stays empty; callers test
        // map.size() == 2 to decide whether to use stored custom dates instead.
        if (endday != null) {
            map.put("end", endday);
        }
        if (startday != null) {
            map.put("start", startday);
        }
        return map;
    }

    /**
     * Reloads every option for all three pages from SharePref on each call, overwriting the
     * in-memory fields. The defaults are range 0 (last 7 days), today included, days-displayed 0
     * and zoom-to-fit on.
     */
    void getData(){
        // CP
        ccSelectedDateRange = SharePref.getInt(getHomeActivity(), TrendsOptionsActivity.CC_DATE_RANGE, 0);
        ccIncludeToday = SharePref.getBoolean(getHomeActivity(), TrendsOptionsActivity.CC_INCLUDE_TODAY, true);
        ccSelectedDaysDisplayed = SharePref.getInt(getHomeActivity(), TrendsOptionsActivity.CC_DAYS_DISPL, 0);
        HashMap<String, Day> map= decideDateRange(ccSelectedDateRange, ccIncludeToday);
        if(map.size() == 2) {
            ccStartDate = map.get("start");
            ccEndDate = map.get("end");
        } else {
            // Custom range: stored start and end strings are parsed into Days, defaulting to the
            // seven days ending today when nothing is stored.
            ccStartDate = new Day(SharePref.getString(getHomeActivity(), TrendsOptionsActivity.CC_START_DATE, getDayByDiff(Day.today(), 6).toString()));
            ccEndDate = new Day(SharePref.getString(getHomeActivity(), TrendsOptionsActivity.CC_END_DATE, Day.today().toString()));
        }
        // BP
        biSelectedDateRange = SharePref.getInt(getHomeActivity(), TrendsOptionsActivity.BI_DATE_RANGE, 0);
        biIncludeToday = SharePref.getBoolean(getHomeActivity(), TrendsOptionsActivity.BI_INCLUDE_TODAY, true);
        biZoomToFit = SharePref.getBoolean(getHomeActivity(), TrendsOptionsActivity.BI_ZOOM_TO_FIT, true);
        biSelectedDaysDisplayed = SharePref.getInt(getHomeActivity(), TrendsOptionsActivity.BI_DAYS_DISPL, 0);
        map = decideDateRange(biSelectedDateRange, biIncludeToday);
        if(map.size() == 2) {
            biStartDate = map.get("start");
            biEndDate = map.get("end");
        } else {
            biStartDate = new Day(SharePref.getString(getHomeActivity(), TrendsOptionsActivity.BI_START_DATE, getDayByDiff(Day.today(), 6).toString()));
            biEndDate = new Day(SharePref.getString(getHomeActivity(), TrendsOptionsActivity.BI_END_DATE, Day.today().toString()));
        }
        // Read without clamping; showData, showMenu and showMetricsPage reset these to 0 when they
        // exceed the current metric or unit list.
        biMetricIndex = SharePref.getInt(getHomeActivity(), TrendsOptionsActivity.BI_METRIC_INDEX, 0);
        biUnitIndex = SharePref.getInt(getHomeActivity(), TrendsOptionsActivity.BI_UNIT_INDEX, 0);
        // NP
        nuSelectedDateRange = SharePref.getInt(getHomeActivity(), TrendsOptionsActivity.NU_DATE_RANGE, 0);
        nuIncludeToday = SharePref.getBoolean(getHomeActivity(), TrendsOptionsActivity.NU_INCLUDE_TODAY, true);
        nuZoomToFit = SharePref.getBoolean(getHomeActivity(), TrendsOptionsActivity.NU_ZOOM_TO_FIT, true);
        nuSelectedDaysDisplayed = SharePref.getInt(getHomeActivity(), TrendsOptionsActivity.NU_DAYS_DISPL, 0);
        map = decideDateRange(nuSelectedDateRange, nuIncludeToday);
        if(map.size() == 2) {
            nuStartDate = map.get("start");
            nuEndDate = map.get("end");
        } else {
            nuStartDate = new Day(SharePref.getString(getHomeActivity(), TrendsOptionsActivity.NU_START_DATE, getDayByDiff(Day.today(), 6).toString()));
            nuEndDate = new Day(SharePref.getString(getHomeActivity(), TrendsOptionsActivity.NU_END_DATE, Day.today().toString()));
        }
        nuNutrientIndex = SharePref.getInt(getHomeActivity(), TrendsOptionsActivity.NU_NUTRIENT_INDEX, 25);
    }

    /**
     * Rereads settings, updates the metric, unit and nutrient button labels and the date labels,
     * and, when isCurrent is true, loads the chart for the page the parent records as current. The
     * adapter passes false so that inflating a page refreshes labels without a network load.
     */
    void showData(boolean isCurrent){
        getData();
        List<Metric> metrics = Metric.getMetrics();
        // A null or empty metric list leaves the metric and unit buttons untouched; otherwise both
        // indexes are clamped to 0 as in showMenu.
        if(metrics != null && !metrics.isEmpty()){
            if(biMetricIndex >= metrics.size() )
                biMetricIndex = 0;
            Metric m = metrics.get(biMetricIndex);
            if(btnMetric != null)
                btnMetric.setText(m.getName());
            Unit[] units = m.getUnits();
            if(units != null && units.length > 0) {
                if(biUnitIndex >= units.length)
                    biUnitIndex = 0;
                if(btnUnit != null)
                    btnUnit.setText(units[biUnitIndex].getName());
            }
        }
        // Sorted by name so list positions match what choiceNutrient shows and the sort in
        // showNutrientsPage; any exception thrown while sorting is swallowed.
        nutrientList = new ArrayList<>(NutrientInfo.getNutrients());
        if(nutrientList != null && !nutrientList.isEmpty()) {
            try {
                Collections.sort(nutrientList, new Comparator<NutrientInfo>() {
                    @Override
                    public int compare(NutrientInfo lhs, NutrientInfo rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
            } catch (Exception e){}
            // If the stored index is past the end of the list, nuNutrientId and the button label
            // keep their previous values.
            if(nutrientList.size() > nuNutrientIndex) {
                nuNutrientId = nutrientList.get(nuNutrientIndex).getId();
                if (btnNutrient != null)
                    btnNutrient.setText(nutrientList.get(nuNutrientIndex).getAdjustedName());
            }
        }
        showDateRange();
        if(isCurrent)
            showPage(((TrendsContainerFragment)getParentFragment()).getTrendsUI().curPageNum);
    }

    /**
     * Starts a thread that loads metrics and then joins it, so the caller blocks until loading
     * ends. Load errors are swallowed and surface only as an empty list, which leads to an error
     * dialog and a null return.
     */
    private  List<Metric> populateMetricsList(){
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FenrovoQuery.loadMetrics();
                        } catch (Exception e) {
                        }
                    }
                }
        );

        thread.start();
        try {
            thread.join();
            // Metrics
            List<Metric> ret = Metric.getMetrics();
            if (ret.isEmpty()) {
                throw new Exception();
            }
            return ret;
        } catch (Exception ex) {
            Crondroid.handleError(getActivity(), "Error", "An error occurred displaying your trends");
        }
        return null;
    }

    /**
     * Formats each page's start and end Day with the device's medium date format; only labels of
     * pages already inflated are non-null and get set.
     */
    void showDateRange(){
        if(tvToDate0 !=null)
            tvToDate0.setText(android.text.format.DateFormat.getMediumDateFormat(getHomeActivity()).format(ccEndDate.getTime()));
        if(tvFromDate0 !=null)
            tvFromDate0.setText(android.text.format.DateFormat.getMediumDateFormat(getHomeActivity()).format(ccStartDate.getTime()));

        if(tvToDate1 !=null)
            tvToDate1.setText(android.text.format.DateFormat.getMediumDateFormat(getHomeActivity()).format(biEndDate.getTime()));
        if(tvFromDate1 !=null)
            tvFromDate1.setText(android.text.format.DateFormat.getMediumDateFormat(getHomeActivity()).format(biStartDate.getTime()));

        if(tvToDate2 !=null)
            tvToDate2.setText(android.text.format.DateFormat.getMediumDateFormat(getHomeActivity()).format(nuEndDate.getTime()));
        if(tvFromDate2 !=null)
            tvFromDate2.setText(android.text.format.DateFormat.getMediumDateFormat(getHomeActivity()).format(nuStartDate.getTime()));

    }

    /**
     * Replaces the progress dialog on the UI thread and starts the page work on a new thread; each
     * page method dismisses the dialog when it posts its WebView load. The page index must also be
     * below pageCount to load anything.
     */
    void showPage(final int page){
        getHomeActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier dialog is dismissed first so that repeated calls do not stack
                // dialogs.
                Crondroid.dismiss(dialog);
                dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...", true);
            }
        });
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(page == 0 && page < pageCount) //cp
                        showMacrosPage();
                    else if(page == 1 && page < pageCount) //bp
                        showMetricsPage();
                    else if(page == 2 && page < pageCount) //np
                        showNutrientsPage();
                } catch (Exception e) {
                    // On failure the dialog is dismissed here, because the page method never
                    // reached its own dismiss.
                    Crondroid.dismiss(dialog);
                    Crondroid.handleError(getHomeActivity(), "", e);
                }
            }
        });
        t.start();
    }

    /**
     * Needs no background query, so it posts straight to the UI thread. The session cookie is set
     * again before each load so the request carries the current user's session key.
     */
    private void showMacrosPage() {
            getHomeActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Crondroid.dismiss(dialog);
                    try {
                        // E.g. range index 0 with today included and days-displayed 1 gives a
                        // startDay six days before endDay and queryType=NonEmpty; the Days are
                        // inserted through their toString.
                        String url = String.format("%s?chartType=calories&startDay=%s&endDay=%s&queryType=%s",
                                chartUrl, ccStartDate, ccEndDate, types[ccSelectedDaysDisplayed]);
                        Log.d("Trends", url);
                        CookieSyncManager.createInstance(macrosChart.getContext());
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);
                        // Clears session cookies before setting the new sesnonce cookie for the
                        // chart server, then syncs so the WebView sees it.
                        cookieManager.removeSessionCookie();
                        cookieManager.setCookie(FenrovoQuery.server("https://charts.nutrition.example/"), "sesnonce=" + FenrovoApplication.get().getCurrentUser().getSessionKey() + "; path=/");
                        CookieSyncManager.getInstance().sync();
                        macrosChart.loadUrl(url);
                    } catch (Exception e) {
                        Crondroid.handleError(getHomeActivity(), "Error while loading chart", e);
                    }
                }
            });
    }

    /**
     * Runs on the worker thread from showPage: fetches the metric list, resets either index to 0
     * when it is out of range, then posts a WebView load that names the chosen metric and unit by
     * id.
     */
    private void showMetricsPage() throws  QueryException{
        List<Metric> metricList = FenrovoQuery.getMetrics();
        if(biMetricIndex >= metricList.size()) biMetricIndex = 0;
        final Metric selectedMetric = metricList.get(biMetricIndex);
        Unit[] unitList = selectedMetric.getUnits();
        if(biUnitIndex >= unitList.length) biUnitIndex = 0;
        final Unit selectedMetricUnit = unitList[biUnitIndex];
        getHomeActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Crondroid.dismiss(dialog);
                try {
                    String url = String.format("%s?chartType=metrics&startDay=%s&endDay=%s&metricId=%s&unitId=%s&zoomToFit=%s",
                            chartUrl, biStartDate, biEndDate, selectedMetric.getId(), selectedMetricUnit.getId(), biZoomToFit);
                    Log.d("Trends", url);

                    biometricChart.loadUrl(url);
                } catch (Exception e) {
                    Crondroid.handleError(getHomeActivity(), "Error while loading chart", e);
                }
            }
        });
    }

    /**
     * nutrientChart stays null when the gold gate layout was inflated in its place; then only the
     * dialog is dismissed.
     */
    private void showNutrientsPage() throws QueryException {
        if(nutrientChart != null) {
            Collection<NutrientInfo> col = FenrovoQuery.getNutrients();
            // Replaces the shared nutrientList with a freshly fetched list sorted by name, the
            // same order showData uses, so nuNutrientIndex still refers to the same kind of entry.
            nutrientList = new ArrayList<>(col);
            Collections.sort(nutrientList, new Comparator<NutrientInfo>() {
                @Override
                public int compare(NutrientInfo lhs, NutrientInfo rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            if(nuNutrientIndex < nutrientList.size())
                nuNutrientId = nutrientList.get(nuNutrientIndex).getId();
            getHomeActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Crondroid.dismiss(dialog);
                    try {
                        // The label is refreshed here too, because the fetched list may differ
                        // from the one showData used.
                        if(nutrientList != null
                        && nutrientList.size() > nuNutrientIndex
                        && btnNutrient != null)
                            btnNutrient.setText(nutrientList.get(nuNutrientIndex).getAdjustedName());
                        String url = String.format("%s?chartType=nutrient&startDay=%s&endDay=%s&nutrientId=%s&queryType=%s&zoomToFit=%s",
                                chartUrl, nuStartDate, nuEndDate, nuNutrientId, types[nuSelectedDaysDisplayed], nuZoomToFit);
                        Log.d("Trends", url);
                        nutrientChart.loadUrl(url);
                    } catch (Exception e) {
                        Crondroid.handleError(getHomeActivity(), "Error while loading chart", e);
                    }
                }
            });
        } else {
            Crondroid.dismiss(dialog);
        }

    }

    /**
     * Builds one of three layouts per position and, as it does so, stores that page's views in the
     * fragment's fields and registers the fragment as their click listener; getCount follows
     * pageCount.
     */
    public class ChartsViewPagerAdapter extends PagerAdapter {
        private Context ctx;

        public ChartsViewPagerAdapter(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its inflated view itself, so identity comparison matches them.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Position 1 is biometrics, position 2 is nutrients or the gold gate, and any other
         * position gets the calories page. Views are looked up and stored on every instantiation,
         * so the fields always point at the most recently inflated copy.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View theView = null;
            LayoutInflater inflater = LayoutInflater.from(ctx);

            if(position == 1) { //bp
                theView = inflater.inflate(R.layout.biometrics_chart, container, false);
                tvFromDate1 =(TextView)theView.findViewById(R.id.tv_from_date1);
                tvToDate1 =(TextView)theView.findViewById(R.id.tv_to_date1);
                biometricChart = (WebView)theView.findViewById(R.id.biometricChart);
                biometricChart.getSettings().setJavaScriptEnabled(true);
                setUpCookie(biometricChart);
                btnMetric = (Button)theView.findViewById(R.id.btn_metric);
                btnUnit = (Button)theView.findViewById(R.id.btn_unit);
                ivBiSettings = (ImageView)theView.findViewById(R.id.iv_bi_setting);
                btnMetric.setOnClickListener(TrendsFragment.this);
                btnUnit.setOnClickListener(TrendsFragment.this);
                ivBiSettings.setOnClickListener(TrendsFragment.this);
            }
            else if(position == 2) { //np
                // Users without gold get a gate layout that links to GoldActivity instead of the
                // chart, so nutrientChart and btnNutrient are not set from this page.
                if(FenrovoQuery.isGold()) {
                    theView = inflater.inflate(R.layout.nutrients_chart, container, false);
                    tvFromDate2 = (TextView) theView.findViewById(R.id.tv_from_date2);
                    tvToDate2 = (TextView) theView.findViewById(R.id.tv_to_date2);
                    nutrientChart = (WebView) theView.findViewById(R.id.nutrientChart);
                    nutrientChart.getSettings().setJavaScriptEnabled(true);
                    setUpCookie(nutrientChart);
                    btnNutrient = (Button) theView.findViewById(R.id.btn_nutrient);
                    ivNuSettings = (ImageView) theView.findViewById(R.id.iv_nu_setting);
                    btnNutrient.setOnClickListener(TrendsFragment.this);
                    ivNuSettings.setOnClickListener(TrendsFragment.this);
                } else {
                    theView = inflater.inflate(R.layout.dialog_gold_gate, container, false);
                    theView.findViewById(R.id.linkText).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getHomeActivity(), GoldActivity.class);
                            getHomeActivity().startActivity(intent);
                        }
                    });
                    // Adds 30 dp side padding to the gate text and hides the gate's close control.
                    theView.findViewById(R.id.textContainer).setPadding((int)Utils.convertDpToPixel(30, getContext()), 0, (int)Utils.convertDpToPixel(30, getContext()), 0);
                    theView.findViewById(R.id.gateClose).setVisibility(View.INVISIBLE);
                }
            }
            else { //cp
                theView = inflater.inflate(R.layout.calories_chart, container, false);
                tvFromDate0 =(TextView)theView.findViewById(R.id.tv_from_date0);
                tvToDate0 = (TextView)theView.findViewById(R.id.tv_to_date0);
                macrosChart = (WebView)theView.findViewById(R.id.caloriesConsumedChart);
                macrosChart.getSettings().setJavaScriptEnabled(true);
                setUpCookie(macrosChart);
                ivCcSettings = (ImageView)theView.findViewById(R.id.iv_cc_setting);
                ivCcSettings.setOnClickListener(TrendsFragment.this);
            }

            // Refreshes labels for the newly bound views without loading a chart; charts load
            // through onResume or onPageSelected.
            showData(false);
            container.addView(theView);
            return theView;
        }
    }

    // Hands the session key to the chart pages through a cookie
    private void setUpCookie(WebView webView){
        // Called once per chart WebView when its page is inflated; the sync manager is created
        // before the change and synced after it so the cookie reaches the WebView cookie store.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(FenrovoQuery.server("https://charts.nutrition.example/"), "sesnonce=" + FenrovoApplication.get().getCurrentUser().getSessionKey()+"; path=/");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * The FromWhere extra and matching request code tell TrendsOptionsActivity which page's
     * settings to show; any other page number opens it with the calories request code and no
     * FromWhere extra.
     */
    public void gotoOptions(){
        Intent intent = new Intent(getHomeActivity(), TrendsOptionsActivity.class);
        if(((TrendsContainerFragment)getParentFragment()).getTrendsUI().curPageNum == 0) { //cp
            intent.putExtra("FromWhere", Crondroid.TRENDS_MACROS_SETTING);
            startActivityForResult(intent, Crondroid.TRENDS_MACROS_SETTING);
        } else if(((TrendsContainerFragment)getParentFragment()).getTrendsUI().curPageNum == 1) { //bp
            intent.putExtra("FromWhere", Crondroid.TRENDS_BIOMETRIC_SETTING);
            startActivityForResult(intent, Crondroid.TRENDS_BIOMETRIC_SETTING);
        } else if(((TrendsContainerFragment)getParentFragment()).getTrendsUI().curPageNum == 2) { //np
            intent.putExtra("FromWhere", Crondroid.TRENDS_NUTRIENT_SETTING);
            startActivityForResult(intent, Crondroid.TRENDS_NUTRIENT_SETTING);
        } else {
            startActivityForResult(intent, Crondroid.TRENDS_MACROS_SETTING);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or options screen leaves everything as it was.
        if(resultCode != Activity.RESULT_OK) return;

        // The three settings results need no work here: onResume runs after the return, and its
        // showData rereads the options from SharePref.
        if(requestCode == Crondroid.TRENDS_MACROS_SETTING) {//cp
        } else if(requestCode == Crondroid.TRENDS_BIOMETRIC_SETTING) {//bp
        } else if(requestCode == Crondroid.TRENDS_NUTRIENT_SETTING) {//np
        } else if(requestCode == Crondroid.PICK_METRIC){
            // The picker returns both the new and the previous selection; nothing is saved when
            // they are equal.
            Bundle extras = data.getExtras();
            int newIdx = extras.getInt("selected"), oldIdx = extras.getInt("selected_old");
            if(oldIdx != newIdx) {
                biMetricIndex = newIdx;
                // A new metric resets the unit to its first entry, because the old unit index
                // belongs to another metric's unit list.
                biUnitIndex = 0;
                SharePref.putInt(getHomeActivity(), TrendsOptionsActivity.BI_METRIC_INDEX, biMetricIndex);
                SharePref.putInt(getHomeActivity(), TrendsOptionsActivity.BI_UNIT_INDEX, biUnitIndex);
            }
        }
        else if(requestCode == Crondroid.PICK_NUTRIENT) {
            Bundle extras = data.getExtras();
            int newIdx = extras.getInt("selected"), oldIdx = extras.getInt("selected_old");
            if(oldIdx != newIdx) {
                nuNutrientIndex = newIdx;
                SharePref.putInt(getHomeActivity(), TrendsOptionsActivity.NU_NUTRIENT_INDEX, nuNutrientIndex);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Narrows the base activity to MainActivity; the cast fails if this fragment is hosted by any
     * other activity.
     */
    @Override
    protected MainActivity getHomeActivity() {
        return (MainActivity) super.getHomeActivity();
    }

    /**
     * Tells SingleChoiceActivity how to label each Metric in the picker; any object that isn't a
     * Metric gets an empty title, and no subtitles are shown.
     */
    public static class MetricRepresentator extends SingleChoiceActivity.Convertor {
        @Override
        public String getTitle(Object obj) {
             if(obj instanceof Metric)
                return ((Metric)obj).getName();
            return "";
        }
        @Override
        public String getSubTitle(Object obj) {
            return "";
        }
    }

    /**
     * Labels nutrients by their adjusted name, the same text the nutrient button shows; any object
     * that isn't a NutrientInfo gets an empty title.
     */
    public static class NutrientInfoRepresentator extends SingleChoiceActivity.Convertor {
        @Override
        public String getTitle(Object obj) {
            if(obj instanceof NutrientInfo)
                return ((NutrientInfo)obj).getAdjustedName();
            return "";
        }
        @Override
        public String getSubTitle(Object obj) {
            return "";
        }
    }
}
