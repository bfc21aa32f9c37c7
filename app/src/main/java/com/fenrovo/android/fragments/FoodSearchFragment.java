/*
 * Runs a food search screen. Each edit of the search box, and each tab tap, starts a background
 * query for the box text in the selected category. The hits are posted back to the UI thread into
 * the list, and tapping a hit passes its index and translation id to the host activity. When the
 * view is created, the list is filled from a cache file of top foods written by an earlier
 * refresh, and a new refresh may be started for the next view. A volatile flag shared by the
 * worker thread and onClick blocks taps while a query runs. setupViews must run before load,
 * because load sets its adapter on the list view that setupViews looks up.
 */
package com.fenrovo.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.model.SearchHit;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.fenrovo.android.widget.ResponsiveHorizontalScrollView;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class FoodSearchFragment extends BaseFragment implements View.OnClickListener {
    public final static String TAG = "CRONDROID";
    /**
     * Name of the file, in the activity's cache directory, that save writes and load reads; it
     * holds one serialized String of the top foods as a JSON array.
     */
    private static final String TOPFOODS_FILE = "topfoods.dat";
    /**
     * Static, so every instance of this fragment in the process shares it; its starting value of 0
     * means the first refreshTopFoods call always fetches.
     */
    public static long tmLastRefresh = 0;

    private EditText searchBox;
    private ImageView ivSearchByBarcode;
    private ImageView erase;
    private ProgressBar progressIndicator;
    private ListView listBox;

    /**
     * Each tab is a pair of TextViews, a plain one that takes taps and a selected one. onClick and
     * hideSelected keep exactly one view of each pair visible.
     */
    private TextView allTab;
    private TextView allTabSelected;
    private TextView favoriteTab;
    private TextView favoriteTabSelected;
    private TextView commonTab;
    private TextView commonTabSelected;
    private TextView supplmentsTab;
    private TextView supplementsTabSelected;
    private TextView brandTab;
    private TextView brandTabSelected;
    private TextView restaurantTab;
    private TextView restaurantTabSelected;
    private TextView customTab;
    private TextView customTabSelected;
    /**
     * Shown only when the favourites tab is active and a search returns null or no hits.
     */
    private TextView favInstructions;

    /**
     * Set when a search starts. Cleared when results for the text still in the box are applied,
     * or when the search fails. While set, onClick ignores every tap, including back and the tabs.
     */
    private volatile boolean disableClicksWhileSearching = false;

    /**
     * Category passed with every query; the worker thread reads it when it runs, so a tab tap made
     * before that point changes the category the query uses.
     */
    private FoodSearchTabSelection tabSelected = FoodSearchTabSelection.ALL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The keyboard is hidden on leaving only on non-tablet devices; on tablets it is left as it
     * is.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!Crondroid.isTablet(getHomeActivity())) {
            Utils.hideKeyboard(getActivity(), getView());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_food_search, container, false);

        setupViews(rootView);

        // The barcode button is hidden unless the "barcode" preference is set, and it defaults to
        // false when the preference is absent.
        if (FenrovoQuery.getBooleanPref("barcode", false)) {
            ivSearchByBarcode.setVisibility(View.VISIBLE);
        } else {
            ivSearchByBarcode.setVisibility(View.GONE);
        }
        final ImageView rightIndicator = (ImageView) rootView.findViewById(R.id.rightScrollIndicator);
        final ImageView leftIndicator = (ImageView) rootView.findViewById(R.id.leftScrollIndicator);

        // The four callbacks toggle the left and right arrows as the tab strip reaches or leaves
        // its start and end.
        final ResponsiveHorizontalScrollView scroll = ((ResponsiveHorizontalScrollView) rootView.findViewById(R.id.tabCategoryScroll));
        scroll.setOnScrollActionsListener(new ResponsiveHorizontalScrollView.OnScrollActions() {
            @Override
            public void onEndScroll() {
                rightIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onStartScroll() {
                leftIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onNotStartScroll() {
                leftIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNotEndScroll() {
                rightIndicator.setVisibility(View.VISIBLE);
            }
        });

        final Resources resources = getHomeActivity().getResources();

        //remove right indicator if the tabs fits in screen
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the check runs once, on the first
                        // layout pass, when the measured width is known.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (resources != null) {
                            int width = resources.getDisplayMetrics().widthPixels;
                            // For example, a 1080-pixel-wide display and a scroll view measured at
                            // 1000 pixels hide the right arrow; at 1080 or more it stays visible.
                            if (width > scroll.getMeasuredWidth()) {
                                rightIndicator.setVisibility(View.GONE);
                            }
                        }
                    }
                });

        // The cached list is shown at once. The refresh only rewrites the cache file, so its
        // result appears when this view is next created.
        load(TOPFOODS_FILE);
        refreshTopFoods();

        return rootView;
    }

    /**
     * Every call starts a new thread, so fast typing can run several queries at once. Results are
     * applied only if the box still holds the same trimmed text, so only the query for the current
     * text updates the list.
     */
    private void search(final String query) {
        disableClicksWhileSearching = true;
        progressIndicator.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                // The search is logged to Answers only when Fabric has been set up; otherwise the
                // query still runs.
                if (Fabric.isInitialized()) {
                    Answers.getInstance().logSearch(new SearchEvent()
                            .putQuery(query)
                            .putCustomAttribute("type", "food"));
                }

                try {
                    // Blocking network call, made here on the worker thread with the category
                    // selected at the time it runs.
                    final SearchHit[] result = FenrovoQuery.searchFoods(query, tabSelected);
                    // When the text no longer matches, this posted block does nothing: the spinner
                    // and the click lock stay as they are until the search for the newer text
                    // applies its own result.
                    Utils.safeRunOnUIThread(getHomeActivity(), new Runnable() {
                        public void run() {
                            // ignore results of a query the user has already typed past
                            if (searchBox.getText().toString().trim().equals(query.trim())) {
                                if (null != result) {
                                    if (searchBox.getText().toString().trim().equals(query.trim())) {
                                        // The adapter is created on first use if load found no
                                        // cache file, so clear and addAll always have a list to
                                        // work on.
                                        if ((SearchHitArrayAdapter) listBox.getAdapter() == null) {
                                            listBox.setAdapter(new SearchHitArrayAdapter(getHomeActivity(),
                                                    new ArrayList<SearchHit>()));
                                        }
                                        ((SearchHitArrayAdapter) listBox.getAdapter()).clear();
                                        ((SearchHitArrayAdapter) listBox.getAdapter()).addAll(result);
                                        ((SearchHitArrayAdapter) listBox.getAdapter()).notifyDataSetChanged();
                                    }
                                }
                                progressIndicator.setVisibility(View.GONE);

                                // A null result counts as empty here, so favourites shows its
                                // instructions even when the query returned nothing at all.
                                if (tabSelected == FoodSearchTabSelection.FAVOURITES &&
                                        (result == null || result.length == 0)) {
                                    favInstructions.setVisibility(View.VISIBLE);
                                } else {
                                    favInstructions.setVisibility(View.GONE);
                                }

                                disableClicksWhileSearching = false;
                            }
                        }
                    });
                } catch (QueryException e) {
                    // A failed query releases the click lock and the spinner, so back and the tabs work again.
                    disableClicksWhileSearching = false;
                    Utils.safeRunOnUIThread(getHomeActivity(), new Runnable() {
                        public void run() {
                            progressIndicator.setVisibility(View.GONE);
                        }
                    });
                    // The error is reported after the UI cleanup has been posted, with an empty
                    // message string.
                    Crondroid.handleError(getHomeActivity(), "", e);
                }
            }
        }).start();
    }


    /**
     * Looks up and wires every view: the ad, the search box, the result list, the tabs, the erase,
     * back and barcode buttons, and the grey tint on the two icons.
     */
    void setupViews(View view) {
        final AdView mAdView = (AdView) view.findViewById(R.id.ad_food_search);
        Utils.initAd(mAdView);

        this.searchBox = (EditText) view.findViewById(R.id.searchBox);
        searchBox.setTextColor(getResources().getColor(R.color.black));
        searchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Fires on every change, including the clear done by the erase button, and always
            // searches the full current text.
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });

        this.listBox = (ListView) view.findViewById(R.id.resultList);
        this.listBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The item is taken from the list view by position, which reads it from the
                // adapter's list.
                SearchHit item = (SearchHit) listBox.getItemAtPosition(position);
                getHomeActivity().loadFood(item.getIndex(), item.getTranslationId());
            }
        });

        this.progressIndicator = (ProgressBar) view.findViewById(R.id.progressIndicator);
        this.ivSearchByBarcode = (ImageView) view.findViewById(R.id.iv_search_by_barcode);
        this.erase = (ImageView) view.findViewById(R.id.erase);
        this.allTab = (TextView) view.findViewById(R.id.allTab);
        this.allTabSelected = (TextView) view.findViewById(R.id.allTabSelected);
        this.favoriteTab = (TextView) view.findViewById(R.id.favoriteTab);
        this.favoriteTabSelected = (TextView) view.findViewById(R.id.favoriteTabSelected);
        this.commonTab = (TextView) view.findViewById(R.id.commonTab);
        this.commonTabSelected = (TextView) view.findViewById(R.id.commonTabSelected);
        this.supplmentsTab = (TextView) view.findViewById(R.id.supplementTab);
        this.supplementsTabSelected = (TextView) view.findViewById(R.id.supplementTabSelected);
        this.brandTab = (TextView) view.findViewById(R.id.brandTab);
        this.brandTabSelected = (TextView) view.findViewById(R.id.brandTabSelected);
        this.restaurantTab = (TextView) view.findViewById(R.id.restaurantTab);
        this.restaurantTabSelected = (TextView) view.findViewById(R.id.restaurantTabSelected);
        this.customTab = (TextView) view.findViewById(R.id.customTab);
        this.customTabSelected = (TextView) view.findViewById(R.id.customTabSelected);
        this.favInstructions = (TextView) view.findViewById(R.id.favInstructions);

        this.customTab.setOnClickListener(this);
        this.restaurantTab.setOnClickListener(this);
        this.brandTab.setOnClickListener(this);
        this.supplmentsTab.setOnClickListener(this);
        this.commonTab.setOnClickListener(this);
        this.allTab.setOnClickListener(this);
        this.favoriteTab.setOnClickListener(this);
        this.ivSearchByBarcode.setOnClickListener(this);
        this.erase.setOnClickListener(this);

        View backImage = view.findViewById(R.id.foodBack);
        backImage.setOnClickListener(this);

        Drawable searchIcon = ((ImageView) view.findViewById(R.id.searchIcon)).getDrawable();
        DrawableCompat.setTint(searchIcon, ContextCompat.getColor(getContext(), R.color.search_grey));

        Drawable eraseIcon = this.erase.getDrawable();
        DrawableCompat.setTint(eraseIcon, ContextCompat.getColor(getContext(), R.color.search_grey));
        // Asks the window to show the soft keyboard when this screen gets focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /*
     * Refresh top foods if it hasn't been refreshed in the last hour
     */
    private void refreshTopFoods() {
        // One hour is 60 * 60 * 1000 = 3,600,000 ms. A view created 59 minutes after the last
        // successful refresh fetches nothing; one created at 61 minutes fetches again.
        if ((System.currentTimeMillis() - tmLastRefresh) > (60 * 60 * 1000)) {
            Log.i("CRONODROID", "Refreshing Top Foods List");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // If the activity is no longer valid, nothing is fetched and the timestamp
                        // is left as it is, so the next view creation tries again.
                        if (Utils.isValidActivity(getHomeActivity())) {
                            SearchHit[] topFoods = FenrovoQuery.getTopFoods();
                            // The timestamp is set only after getTopFoods returns, so a failed
                            // fetch leaves it unchanged and the next view creation retries.
                            tmLastRefresh = System.currentTimeMillis();
                            save(topFoods, TOPFOODS_FILE);
                        }
                    } catch (Exception e) {
                        Crondroid.handleError(getHomeActivity(), "", e);
                    }
                }
            }).start();
        }

    }

    /**
     * Replaces the list's adapter with the hits from the cache file. A missing file returns at
     * once, and any read, cast or JSON error is printed and ignored, leaving the list as it was.
     */
    private void load(String fileName) {
        File inFile = new File(getHomeActivity().getCacheDir(), fileName);
        if (!inFile.exists()) return;
        ObjectInputStream objIn;
        try (InputStream file = new FileInputStream(inFile)) {
            objIn = new ObjectInputStream(file);
            String jsonArrayString = (String) objIn.readObject();
            JSONArray jsonArray = new JSONArray(jsonArrayString);

            SearchHit[] topFoods = SearchHit.fromJSON(jsonArray);
            // The hits are copied into a new ArrayList because the adapter appends to and clears
            // its list, which the fixed-size list from Arrays.asList does not allow.
            listBox.setAdapter(new SearchHitArrayAdapter(getHomeActivity(), new ArrayList<>(Arrays.asList(topFoods))));

            objIn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the cache file with the hits as one JSON array string written through Java
     * serialization, the form that load reads back; JSON and IO errors are printed and ignored.
     */
    private void save(SearchHit[] result, String fileName) {
        File outFile = new File(getHomeActivity().getCacheDir(), fileName);
        ObjectOutputStream objOut;
        try (OutputStream file = new FileOutputStream(outFile)) {
            objOut = new ObjectOutputStream(file);

            JSONArray searchResult = SearchHit.toJSON(result);

            objOut.writeObject(searchResult.toString());

            objOut.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Narrows the base class's host to ServingsActivity; if the fragment is hosted by any other
     * activity, the cast throws ClassCastException.
     */
    protected ServingsActivity getHomeActivity() {
        return (ServingsActivity) super.getHomeActivity();
    }

    /**
     * Back and barcode return without searching. Every other handled id, and any unhandled one,
     * falls through to a new search of the current text under the tab selected at that moment.
     */
    @Override
    public void onClick(View v) {
        if (!disableClicksWhileSearching) {
            switch (v.getId()) {
                case R.id.foodBack:
                    getActivity().onBackPressed();
                    return;
                case R.id.erase:
                    // Clearing the text also fires the text watcher, which starts its own search
                    // for the empty text before the search after the switch runs.
                    searchBox.getText().clear();
                    break;
                case R.id.allTab:
                    // Each tab case first resets all pairs to unselected, then swaps only the
                    // tapped pair to its selected view and records its category.
                    hideSelected();
                    allTab.setVisibility(View.GONE);
                    allTabSelected.setVisibility(View.VISIBLE);
                    tabSelected = FoodSearchTabSelection.ALL;
                    break;
                case R.id.supplementTab:
                    hideSelected();
                    supplmentsTab.setVisibility(View.GONE);
                    supplementsTabSelected.setVisibility(View.VISIBLE);
                    tabSelected = FoodSearchTabSelection.SUPPLEMENTS;
                    break;
                case R.id.brandTab:
                    hideSelected();
                    brandTab.setVisibility(View.GONE);
                    brandTabSelected.setVisibility(View.VISIBLE);
                    tabSelected = FoodSearchTabSelection.PRODUCTS;
                    break;
                case R.id.restaurantTab:
                    hideSelected();
                    restaurantTab.setVisibility(View.GONE);
                    restaurantTabSelected.setVisibility(View.VISIBLE);
                    tabSelected = FoodSearchTabSelection.RESTAURANT;
                    break;
                case R.id.customTab:
                    hideSelected();
                    customTab.setVisibility(View.GONE);
                    customTabSelected.setVisibility(View.VISIBLE);
                    tabSelected = FoodSearchTabSelection.CUSTOM;
                    break;
                case R.id.commonTab:
                    hideSelected();
                    commonTab.setVisibility(View.GONE);
                    commonTabSelected.setVisibility(View.VISIBLE);
                    tabSelected = FoodSearchTabSelection.COMMON_FOODS;
                    break;
                case R.id.favoriteTab:
                    hideSelected();
                    favoriteTab.setVisibility(View.GONE);
                    favoriteTabSelected.setVisibility(View.VISIBLE);
                    tabSelected = FoodSearchTabSelection.FAVOURITES;
                    break;
                // Barcode lookup is handed to the activity; no text search follows.
                case R.id.iv_search_by_barcode:
                    Utils.onClickBarcode(getHomeActivity());
                    return;
            }
            // Re-running the search makes a tab change apply at once to the text already typed.
            search(searchBox.getText().toString());
        }
    }

    /**
     * Shows the plain view and hides the selected view for all seven tab pairs.
     */
    private void hideSelected() {
        favoriteTabSelected.setVisibility(View.GONE);
        favoriteTab.setVisibility(View.VISIBLE);
        allTabSelected.setVisibility(View.GONE);
        allTab.setVisibility(View.VISIBLE);
        commonTab.setVisibility(View.VISIBLE);
        commonTabSelected.setVisibility(View.GONE);
        supplmentsTab.setVisibility(View.VISIBLE);
        supplementsTabSelected.setVisibility(View.GONE);
        brandTab.setVisibility(View.VISIBLE);
        brandTabSelected.setVisibility(View.GONE);
        restaurantTab.setVisibility(View.VISIBLE);
        restaurantTabSelected.setVisibility(View.GONE);
        customTab.setVisibility(View.VISIBLE);
        customTabSelected.setVisibility(View.GONE);
    }

    /**
     * Categories passed to searchFoods; the favourites value also controls whether favInstructions
     * is shown.
     */
    public enum FoodSearchTabSelection {
        ALL,
        FAVOURITES,
        COMMON_FOODS,
        SUPPLEMENTS,
        PRODUCTS,
        CUSTOM,
        RESTAURANT
    }

    /**
     * Holds the same ArrayList that it passes to ArrayAdapter, and getCount, getItem and addAll
     * work on that list directly.
     */
    public class SearchHitArrayAdapter extends ArrayAdapter<SearchHit> {

        private ArrayList<SearchHit> items;

        public SearchHitArrayAdapter(Context context, ArrayList<SearchHit> items) {
            super(context, R.layout.food_list_item, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Appends without notifying the list view; the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void addAll(SearchHit... foods) {
            items.addAll(Arrays.asList(foods));
        }

        @Override
        public SearchHit getItem(int index) {
            return items.get(index);
        }

        /**
         * Reuses recycled rows through the Holder stored in the row's tag, so every field that can
         * change is set again on each call rather than left from the row's previous item.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holderItem;
            View row = convertView;
            if (row == null) {
                row = getHomeActivity().getLayoutInflater().inflate(R.layout.food_list_item, parent, false);
                holderItem = new Holder(row);
                holderItem.rootView = (LinearLayout) holderItem.row.findViewById(R.id.root_view);
                holderItem.label = (TextView) holderItem.row.findViewById(R.id.nameLabel);

                holderItem.sourceLabel = (TextView) holderItem.row.findViewById(R.id.sourceLabel);

                row.setTag(holderItem);
            } else {
                holderItem = (Holder) convertView.getTag();
            }

            SearchHit food = getItem(position);
            if (food != null) {
                // Rows alternate backgrounds: position 0 or 2 gets the first drawable, while
                // position 3 gives 3 % 2 = 1 and gets the second.
                if (position % 2 == 0)
                    holderItem.rootView.setBackgroundResource(R.drawable.diary_entry_backcolor1);
                else
                    holderItem.rootView.findViewById(R.id.root_view)
                            .setBackgroundResource(R.drawable.diary_entry_backcolor2);

                holderItem.label.setText(food.getName());

                // Custom hits are drawn in blue (0, 0, 255) and all others in dark grey (50, 50,
                // 50); the colour is set in both branches so a recycled row never keeps the wrong
                // one.
                if (food.getSource() != null && food.getSource() == SearchHit.Source.Custom) {
                    holderItem.label.setTextColor(Color.rgb(0, 0, 255));
                } else {
                    holderItem.label.setTextColor(Color.rgb(50, 50, 50));
                }
                // With no source the label is blanked instead of skipped, so a recycled row does
                // not show the previous item's source.
                if (food.getSource() != null) {
                    holderItem.sourceLabel.setText(food.getSource().toString());
                } else {
                    holderItem.sourceLabel.setText("");
                }
            }

            return row;
        }

        /**
         * Caches the row's root layout and its two labels so getView does not look them up again
         * each time a row is recycled.
         */
        public class Holder {
            private View row;
            private TextView label, sourceLabel;
            private LinearLayout rootView;

            public Holder(View row) {
                this.row = row;
            }
        }
    }
}
