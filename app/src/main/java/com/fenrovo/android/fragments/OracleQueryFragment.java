/*
 * Builds the query form for a nutrient ranking search and keeps its choices in SharePref between
 * visits. onCreateView looks up the spinners and the search-all switch and reads the food category
 * names, then initValues fills the three spinners, restores stored selections and adds a row with
 * a switch for each category after the first. The search-all switch and the category switches
 * share state: while search-all is on, each category switch is unchecked and disabled.
 * savePreferences writes the same keys that initValues reads, so the two must stay in step.
 */
package com.fenrovo.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class OracleQueryFragment extends BaseFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views already in the container are removed first; the inflated view is not attached here
        // (attachToRoot false), and the returned view is added by the fragment machinery.
        if (container != null) {
            container.removeAllViews();
        }
        View v = inflater.inflate(R.layout.fragment_oracle_query, container, false);
        nutrientSpinner = (Spinner) v.findViewById(R.id.nutrientSpinner);
        rankBySpinner = (Spinner) v.findViewById(R.id.rankBySpinner);
        resultsSpinner = (Spinner) v.findViewById(R.id.resultsSpinner);
        searchAllSwitch = (Switch) v.findViewById(R.id.searchAllSwitch);
        // categories must be read before initValues runs, because it builds one switch row for
        // each entry from index 1 on.
        categories = getResources().getStringArray(R.array.food_categories);
        categorySwitches = new ArrayList<>(categories.length);
        initValues(v);
        return v;
    }

    public Spinner nutrientSpinner;
    public Spinner rankBySpinner;
    public Spinner resultsSpinner;
    public Switch searchAllSwitch;

    public String[] categories;
    public List<Switch> categorySwitches;

    private void initValues(View holderView)
    {
        // The spinner lists the filtered, name-sorted nutrients, so a stored nutrient position
        // refers to this order and not to the order of NutrientInfo.getNutrients().
        List<NutrientInfo> nutrientList = initNutrientsForList();
        ArrayAdapter<NutrientInfo> dataAdapter =  new ArrayAdapter<NutrientInfo>(getContext(),
                R.layout.spinner_item_rightalign, nutrientList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        nutrientSpinner.setAdapter(dataAdapter);

        List<String> rankBys = Arrays.asList(getResources().getStringArray(R.array.rankBy));
        ArrayAdapter<String> rankSpinnerAdapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item_rightalign, rankBys);
        rankSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        rankBySpinner.setAdapter(rankSpinnerAdapter);

        List<String> results = Arrays.asList(getResources().getStringArray(R.array.oracleResults));
        ArrayAdapter<String> resultSpinnerAdapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item_rightalign, results);
        resultSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        resultsSpinner.setAdapter(resultSpinnerAdapter);

        // Stored values are applied before the listener below is attached, so setting
        // searchAllSwitch here fires no listener; the block at the end of this method applies its
        // effect instead.
        searchAllSwitch.setChecked(SharePref.getBoolean(getContext(), "oracleAllCategories", true));
        // Defaults when nothing is stored: search-all on, the first rank and result entries, and
        // position 54 of the sorted nutrient list.
        nutrientSpinner.setSelection(SharePref.getInt(getContext(), "oracleNutrient", 54));
        rankBySpinner.setSelection(SharePref.getInt(getContext(), "oracleRank", 0));
        resultsSpinner.setSelection(SharePref.getInt(getContext(), "oracleResults", 0));

        // Paddings are converted from dp so rows keep the same physical spacing across screen
        // densities.
        int horizontalPadding = (int)Utils.convertDpToPixel(8, getContext());
        int verticalPadding = (int)Utils.convertDpToPixel(10, getContext());
        LinearLayout cL = (LinearLayout)holderView.findViewById(R.id.oracleCategoryHolder);
        // Index 0 of the category array gets no row; switch list index x - 1 pairs with
        // categories[x] and the key oracleCat + x. With five category names, four rows are built,
        // using the keys oracleCat1 to oracleCat4.
        for (int x = 1; x < categories.length; x++) {
            LinearLayout l = new LinearLayout(getContext());
            l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Weights 5, 1 and 1 out of the sum 7 split the row width between label, spacer and
            // switch.
            l.setWeightSum(7);
            l.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            l.setGravity(Gravity.CENTER_VERTICAL);
            l.setOrientation(LinearLayout.HORIZONTAL);

            TextView text = new TextView(getContext());
            text.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 5));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            text.setText(categories[x]);
            View dumb = new View(getContext());
            dumb.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            Switch sw = new Switch(getContext());
            sw.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // Stored per-category choices are loaded only when search-all is off; otherwise the
            // switches start unchecked.
            if (!searchAllSwitch.isChecked()) {
                sw.setChecked(SharePref.getBoolean(getContext(), "oracleCat" + x, false));
            }

            categorySwitches.add(sw);

            l.addView(text);
            l.addView(dumb);
            l.addView(sw);

            cL.addView(l);

            View seperator = new View(getContext());
            seperator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            seperator.setBackgroundColor(Color.BLACK);
            cL.addView(seperator);
        }

        // Turning search-all on clears and disables each category switch; turning it off only
        // re-enables them, so earlier checks are not restored.
        searchAllSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked)
            {
                if (checked) {
                    for (Switch sw : categorySwitches) {
                        sw.setChecked(false);
                        sw.setEnabled(false);
                    }
                } else {
                    for (Switch sw : categorySwitches) {
                        sw.setEnabled(true);
                    }
                }
            }
        });

        // Applies the search-all state for the restored value, since its setChecked call above ran
        // before the listener existed.
        if (searchAllSwitch.isChecked()) {
            for (Switch sw : categorySwitches) {
                sw.setChecked(false);
                sw.setEnabled(false);
            }
        }
    }

    private List<NutrientInfo> initNutrientsForList()
    {
        // Filtering and sorting act on this new ArrayList copy; removal goes through the iterator
        // because removing through the list during iteration would throw
        // ConcurrentModificationException.
        ArrayList<NutrientInfo> nI = new ArrayList<>(NutrientInfo.getNutrients());
        Iterator<NutrientInfo> iter = nI.iterator();
        while (iter.hasNext()) {
            NutrientInfo i = iter.next();
            if (NutrientInfo.isSparse(i)) {
                iter.remove();
            }
        }
        Collections.sort(nI, new Comparator<NutrientInfo>()
        {
            @Override
            public int compare(NutrientInfo lhs, NutrientInfo rhs)
            {
                // String.compareTo is case-sensitive, so names starting with uppercase letters
                // sort before those starting with lowercase ones.
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        return nI;
    }

    public void savePreferences()
    {
        // Positions are saved, not values: changing the string arrays or the nutrient filtering
        // changes what a stored position selects on the next visit.
        SharePref.putBoolean(getContext(), "oracleAllCategories", searchAllSwitch.isChecked());
        SharePref.putInt(getContext(), "oracleNutrient", nutrientSpinner.getSelectedItemPosition());
        SharePref.putInt(getContext(), "oracleRank", rankBySpinner.getSelectedItemPosition());
        SharePref.putInt(getContext(), "oracleResults", resultsSpinner.getSelectedItemPosition());
        // Keys are offset by one to match initValues; while search-all is on the switches are
        // unchecked, so false is written for every category.
        for (int x = 0; x < categorySwitches.size(); x++) {
            SharePref.putBoolean(getContext(), "oracleCat" + (x + 1),
                    categorySwitches.get(x).isChecked());
        }
    }
}
